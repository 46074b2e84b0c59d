package com.code.youpos.ui.activity.auth.enterprise

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils

/**
 * 签约: opens the contract signing screen with the level and mobile of the latest stored
 * merchant information (accessNode "S"/"a"/"b").
 */
class ContractSignClickListener(
    private val view: View,
    private val delay: Long,
    private val observer: EnterPriseResultAct.MerchantInfoObserver
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Taps within delay milliseconds of the last accepted tap on this view are ignored, unless
        // the view is Checkable.
        if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            observer.act.openActivity(Intent(observer.act, C1AuthAgreeAct::class.java).putExtra("level", AppConfig.merchantInformation?.gradeMerchLevel).putExtra("mobile", AppConfig.merchantInformation?.mobile))
        }
    }
}
