/*
 * Serializable unfreeze request that carries a record id, the attached images (an empty list by
 * default) and a token that starts as an empty string.
 */
package com.code.youpos.common.bean

import java.io.Serializable

/**
 * 解冻网络请求
 */
class UnfreezeNet : Serializable {
    var id: String? = null
    var imageList: List<IntoNetImage> = ArrayList()
    var token: String? = ""

    override fun toString(): String {
        return "UnfreezeNet(id=$id, imageList=$imageList, token=$token)"
    }
}
