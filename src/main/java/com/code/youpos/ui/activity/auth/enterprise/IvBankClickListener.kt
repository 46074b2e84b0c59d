package com.code.youpos.ui.activity.auth.enterprise

import android.view.View

/**
 * 银行卡照片: takes the bank card photo (camera type 1).
 */
class IvBankClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        act.type = 1
        act.openCamera()
    }
}
