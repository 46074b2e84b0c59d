package com.code.youpos.ui.activity.auth.enterprise

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils

/**
 * 重新提交: restarts enterprise onboarding at its first step, with the mobile and comparison
 * flag of the latest stored merchant information (accessNode "2").
 */
class ResubmitClickListener(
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
            observer.act.openActivity(Intent(observer.act, EnterPriseInfoAuthAct::class.java).putExtra("mobile", AppConfig.merchantInformation?.mobile).putExtra("isAllowComparison", "1" == AppConfig.merchantInformation?.isAllowComparison))
        }
    }
}
