package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import android.widget.Checkable
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.util.ClickUtils

/**
 * 退出应用: closes every screen and ends the app (accessNode "F"/"T").
 */
class ExitAppClickListener(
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
            ActivityManager.getInstance().finishAllActivities()
            ActivityManager.getInstance().exitApp(observer.act.application)
        }
    }
}
