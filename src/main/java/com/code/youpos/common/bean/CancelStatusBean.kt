/*
 * Serializable holder for a merchant's cancellation status: audit and review operation and
 * opinion, plus merchant id and name, all nullable and null by default.
 */
package com.code.youpos.common.bean

import java.io.Serializable

/**
 * 注销状态
 */
class CancelStatusBean : Serializable {
    var auditOperation: String? = null
    var auditOpinion: String? = null
    var reviewOperation: String? = null
    var reviewOpinion: String? = null
    var merchId: String? = null
    var merchName: String? = null
}
