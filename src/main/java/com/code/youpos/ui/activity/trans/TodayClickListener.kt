package com.code.youpos.ui.activity.trans

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils

/**
 * Quick pick in the date popup of TransRecordActivity: writes today's date into both range labels
 * and highlights the today button. The range is applied by the next button. Clicks that come
 * within interval milliseconds of the last one recorded for view are ignored; Checkable views
 * always pass.
 */
class TodayClickListener(private val view: View, private val interval: Long, private val activity: TransRecordActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            val today = StringUtils.getDataTime("yyyy-MM-dd")
            activity.dateView.findViewById<TextView>(R.id.start_date).text = today
            activity.dateView.findViewById<TextView>(R.id.end_date).text = today
            activity.updateQuickDateButtons(0)
        }
    }
}
