package com.code.youpos.ui.activity.registernew

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Locates the device again for OpenJiaoyiAct; the first usable fix fills the placement address.
 * Clicks that come within interval milliseconds of the last one recorded for view are ignored;
 * Checkable views always pass.
 */
class LocationClickListener(private val view: View, private val interval: Long, private val activity: OpenJiaoyiAct) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            activity.initLocation()
        }
    }
}
