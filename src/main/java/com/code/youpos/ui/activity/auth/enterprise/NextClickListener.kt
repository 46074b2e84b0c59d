package com.code.youpos.ui.activity.auth.enterprise

import android.view.View

/**
 * 下一步 of EnterPriseSettleInfoAct: fetches the token and submits only when checkSettleInfo
 * passes (it has already shown the reason otherwise).
 */
class NextClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        if (!act.checkSettleInfo()) {
            return
        }
        act.getToken()
    }
}
