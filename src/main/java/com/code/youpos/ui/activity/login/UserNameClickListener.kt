package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable
import android.widget.EditText

import com.code.youpos.util.ClickUtils

/**
 * Tapping the user-name field makes it focusable again, focuses it and asks for the system
 * keyboard; clicks within interval of the last accepted one are ignored unless target is
 * Checkable.
 */
class UserNameClickListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            val userName = target as EditText
            userName.isFocusable = true
            userName.isFocusableInTouchMode = true
            userName.requestFocus()
            activity.openInput(userName)
        }
    }
}
