/*
 * Holds union naming details: MCC code and name, merchant name and alias prefix, each empty by
 * default.
 */
package com.code.youpos.common.bean

/**
 * 上传报件信息，银联名称信息
 */
class UnionNameInfo {
    var mccName: String = ""
    var unionMerchantName: String = ""
    var unionAliasNamePrefix: String = ""
    var mcc: String = ""
}
