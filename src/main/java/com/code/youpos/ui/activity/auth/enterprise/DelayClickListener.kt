package com.code.youpos.ui.activity.auth.enterprise

import android.app.Activity
import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Click listener base that ignores taps on view coming within delayMillis of the last accepted
 * one (Checkable views are never throttled); accepted taps go to onDelayClick. activity is the
 * screen the view belongs to.
 */
abstract class DelayClickListener(
    private val view: View,
    private val delayMillis: Long,
    protected val activity: Activity
) : View.OnClickListener {

    abstract fun onDelayClick(v: View?)

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > delayMillis || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            onDelayClick(v)
        }
    }
}
