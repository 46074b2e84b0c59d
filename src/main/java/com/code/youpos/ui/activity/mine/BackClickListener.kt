/*
 * Finishes the given ChannelReportActivity on click, but only when more than interval milliseconds
 * have passed since the click time ClickUtils holds for target, or when target is Checkable.
 */
package com.code.youpos.ui.activity.mine

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

class BackClickListener (private val target:View,
                         private val interval:Long,
                         private val activity: ChannelReportActivity
): View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentTime)
            activity.finish()
        }
    }

}
