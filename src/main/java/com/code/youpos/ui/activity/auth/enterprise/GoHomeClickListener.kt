package com.code.youpos.ui.activity.auth.enterprise

import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.util.ClickUtils

/**
 * 去首页: opens the home screen as reached from a logged-in flow (accessNode "1", terminal
 * already bound).
 */
class GoHomeClickListener(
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
            val intent = Intent(observer.act, MainActivity::class.java)
            intent.putExtra("isLogin", true)
            observer.act.openActivity(intent)
        }
    }
}
