package com.code.youpos.ui.activity.trans

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils

/**
 * Quick pick in the date popup of TransRecordActivity: writes yesterday's date (now minus 24
 * hours, as applyDateRange computes it) into both range labels and highlights the yesterday
 * button. The range is applied by the next button. Clicks that come within interval milliseconds
 * of the last one recorded for view are ignored; Checkable views always pass.
 */
class YesterdayClickListener(private val view: View, private val interval: Long, private val activity: TransRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            val yesterday = StringUtils.getDataTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy-MM-dd")
            activity.dateView.findViewById<TextView>(R.id.start_date).text = yesterday
            activity.dateView.findViewById<TextView>(R.id.end_date).text = yesterday
            activity.updateQuickDateButtons(1)
        }
    }
}
