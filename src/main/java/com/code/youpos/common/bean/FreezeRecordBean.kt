/*
 * Serializable record of one freeze entry, holding audit status, card, freeze reason and mode,
 * channel, date and remark details as nullable strings that start as null.
 */
package com.code.youpos.common.bean

import java.io.Serializable

/**
 * 冻结记录
 */
class FreezeRecordBean : Serializable {
    var auditStatus: String? = null
    var id: String? = null
    var issueRemark: String? = null
    var pan: String? = null
    var frozenReason: String? = null
    var showLegalcerno: String? = null
    var auditInfoType: String? = null
    var channelId: String? = null
    var frozenMode: String? = null
    var addDate: String? = null
    var remark: String? = null
    var legalName: String? = null
    var serial: String? = null
}
