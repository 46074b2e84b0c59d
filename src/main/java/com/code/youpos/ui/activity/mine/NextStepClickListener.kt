package com.code.youpos.ui.activity.mine

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Submits the new settlement card of ChangeDebitCardActivity. Clicks that come within interval
 * milliseconds of the last one recorded for target are ignored; Checkable views always pass.
 */
class NextStepClickListener(private val target: View,
                            private val interval: Long,
                            private val activity: ChangeDebitCardActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentTime)
            activity.commit()
        }
    }
}
