package com.code.youpos.ui.activity.trans

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils

/**
 * The POS channel tab of TransRecordActivity: marks the POS tab as chosen (bold label, indicator
 * shown), switches transType to "pos" and reloads from page 1. Clicks that come within interval
 * milliseconds of the last one recorded for view are ignored; Checkable views always pass.
 */
class PosTypeClickListener(private val view: View, private val interval: Long, private val activity: TransRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            activity.setTextBold(activity.findViewById<TextView>(R.id.tv_pos), true)
            activity.setTextBold(activity.findViewById<TextView>(R.id.tv_code), false)
            activity.findViewById<View>(R.id.iv_pos).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.iv_code).visibility = View.GONE
            activity.transType = "pos"
            activity.reloadRecords()
        }
    }
}
