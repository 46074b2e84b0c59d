/*
 * Switches the screen to password mode on a throttled tap; the layout is rebuilt only when SMS
 * mode was active, and passwordLogin ends up true either way.
 */
package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable

import com.code.youpos.util.ClickUtils

class PasswordLoginTabListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            if (!activity.passwordLogin) {
                activity.applyPasswordLoginLayout()

            }
            activity.passwordLogin = true
        }
    }
}
