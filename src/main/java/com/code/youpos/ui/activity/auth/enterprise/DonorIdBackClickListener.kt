package com.code.youpos.ui.activity.auth.enterprise

import android.view.View

/**
 * 被授权人身份证反面: takes the back of the authorized settler's ID card (camera type 8).
 */
class DonorIdBackClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        act.type = 8
        act.openCamera()
    }
}
