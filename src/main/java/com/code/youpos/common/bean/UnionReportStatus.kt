/*
 * Holds the report status flag cupsFlagU and its failure reason, both empty strings by default.
 */
package com.code.youpos.common.bean

/**
 * 报件状态
 */
class UnionReportStatus {
    var cupsFlagU: String = ""
    var cupsFailReason: String = ""
}
