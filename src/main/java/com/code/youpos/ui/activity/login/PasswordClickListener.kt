package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable

import com.code.youpos.util.ClickUtils
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText

/**
 * A click on the password field keeps the system keyboard closed and focuses the field; the
 * custom keyboard itself is opened by the field's touch listener in LoginAndRegActivity.
 */
class PasswordClickListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            val password = target as SelfEditText
            activity.closeInput(password)
            password.isFocusable = true
            password.isFocusableInTouchMode = true
            password.requestFocus()
        }
    }
}
