package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable

import com.code.youpos.util.ClickUtils

/**
 * "忘记密码": opens LossPassActivity, with the same click interval rule as the other login
 * listeners.
 */
class LossClickListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            activity.openActivity(LossPassActivity::class.java)
        }
    }
}
