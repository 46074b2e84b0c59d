package com.code.youpos.ui.activity.auth.enterprise

import android.view.View

/**
 * 被授权人身份证正面: takes the front of the authorized settler's ID card (camera type 7).
 */
class DonorIdFrontClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        act.type = 7
        act.openCamera()
    }
}
