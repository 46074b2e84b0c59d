package com.code.youpos.ui.activity.homepage

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * A click listener that passes a click on to onSingleClick only when it comes more than interval
 * milliseconds after the last accepted click on view. Checkable views always pass.
 */
abstract class OnSingleClickListener(private val view: View, private val interval: Long) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            onSingleClick(v)
        }
    }

    abstract fun onSingleClick(v: View)
}
