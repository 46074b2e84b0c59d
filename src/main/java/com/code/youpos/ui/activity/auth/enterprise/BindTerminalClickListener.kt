package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import android.widget.Checkable
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.ui.activity.registernew.OpenJiaoyiAct
import com.code.youpos.util.ClickUtils

/**
 * 绑定终端: opens the terminal binding screen (accessNode "1" with isTerminal "0").
 */
class BindTerminalClickListener(
    private val view: View,
    private val delay: Long,
    private val merchantInformation: MerchantInformation,
    private val observer: EnterPriseResultAct.MerchantInfoObserver
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Taps within delay milliseconds of the last accepted tap on this view are ignored, unless
        // the view is Checkable.
        if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            observer.act.openActivity(OpenJiaoyiAct::class.java)
        }
    }
}
