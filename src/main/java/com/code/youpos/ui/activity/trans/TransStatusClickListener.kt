package com.code.youpos.ui.activity.trans

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * A filter tab of TransRecordActivity: opens the transaction-status popup below the tab. A tap
 * while any popup is showing only closes that popup. Clicks that come within interval milliseconds
 * of the last one recorded for view are ignored; Checkable views always pass.
 */
class TransStatusClickListener(private val view: View, private val interval: Long, private val activity: TransRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            if (activity.dismissPopups()) {
                activity.transTypeWindow?.showAsDropDown(view)
            }
        }
    }
}
