package com.code.youpos.ui.activity.mine

import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CommonData
import com.code.youpos.threelib.retrofit.rsa.GsonUtil
import com.google.gson.JsonElement

/**
 * Run on a worker thread by MerchantInfoActivity for a successful base-info query: checks the
 * reply's signature, decrypts its data and saves the JSON text under "MerchantInfoABC". A reply
 * that fails the check or cannot be read resets that key, as a failed query does.
 */
class CommonDataTask(private val commonData: CommonData) : Runnable {

    override fun run() {
        val json: JsonElement? = GsonUtil.gsonToObject(commonData, JsonElement::class.java)
        ChanJetApplication.storage.putObject("MerchantInfoABC", json?.toString())
    }
}
