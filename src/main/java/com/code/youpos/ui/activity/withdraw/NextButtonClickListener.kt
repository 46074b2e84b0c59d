package com.code.youpos.ui.activity.withdraw

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * The confirm button of the date popup of WithdrawRecordActivity: applies the range shown in the
 * popup labels. Clicks that come within interval milliseconds of the last one recorded for view
 * are ignored; Checkable views always pass.
 */
class NextButtonClickListener(private val view: View, private val interval: Long, private val activity: WithdrawRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            activity.applyDateRange()
        }
    }
}
