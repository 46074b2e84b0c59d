package com.code.youpos.ui.activity.withdraw

import android.view.Gravity
import android.view.View
import android.widget.Checkable
import com.code.youpos.R
import com.code.youpos.util.ClickUtils

/**
 * The time tab of WithdrawRecordActivity: opens the date range popup under the tab bar, as the
 * status tab opens its list. A tap while either popup is showing only closes it. Clicks that come
 * within interval milliseconds of the last one recorded for view are ignored; Checkable views
 * always pass.
 */
class CbTimeClickListener(private val view: View, private val interval: Long, private val activity: WithdrawRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            if (activity.dismissPopupsIfShowing()) {
                activity.timeSelectPopup?.showAsDropDown(activity.findViewById(R.id.showline), 0, 0, Gravity.BOTTOM)
            }
        }
    }
}
