package com.code.youpos.ui.activity.trans

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * The confirm button of the date popup of TransRecordActivity: applies the range shown in the
 * popup labels. Clicks that come within interval milliseconds of the last one recorded for view
 * are ignored; Checkable views always pass.
 */
class NextClickListener(private val view: View, private val interval: Long, private val activity: TransRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            activity.applyDateRange()
        }
    }
}
