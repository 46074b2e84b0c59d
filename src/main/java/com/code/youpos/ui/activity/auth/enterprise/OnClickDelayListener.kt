package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Click listener base that ignores taps on view coming within delay milliseconds of the last
 * accepted one (Checkable views are never throttled); accepted taps go to delayClick.
 */
abstract class OnClickDelayListener(private val view: View, private val delay: Long) : View.OnClickListener {

    abstract fun delayClick(v: View?)

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            delayClick(v)
        }
    }
}
