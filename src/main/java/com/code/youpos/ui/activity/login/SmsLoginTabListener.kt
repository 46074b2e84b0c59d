/*
 * Switches the screen to SMS mode on a throttled tap; the layout is rebuilt only when password
 * mode was active, and passwordLogin ends up false either way.
 */
package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable

import com.code.youpos.util.ClickUtils

class SmsLoginTabListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            if (activity.passwordLogin) {
                activity.applySmsLoginLayout()
            }
            activity.passwordLogin = false
        }
    }
}
