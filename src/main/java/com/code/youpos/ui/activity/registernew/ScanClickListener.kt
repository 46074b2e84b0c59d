package com.code.youpos.ui.activity.registernew

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Starts the terminal bar code scan of OpenJiaoyiAct (after its permission check). Clicks that
 * come within interval milliseconds of the last one recorded for view are ignored; Checkable views
 * always pass.
 */
class ScanClickListener(private val view: View, private val interval: Long, private val activity: OpenJiaoyiAct) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            activity.launchScan()
        }
    }
}
