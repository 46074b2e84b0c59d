/*
 * Holds a single switchStatus string for the union name flow, empty by default.
 */
package com.code.youpos.common.bean

/**
 * 上传报件信息，银联状态流程
 */
class UnionNameStatus {
    var switchStatus: String = ""
}
