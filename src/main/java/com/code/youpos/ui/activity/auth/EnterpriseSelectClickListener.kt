package com.code.youpos.ui.activity.auth

import android.view.View
import android.widget.Checkable

import com.code.youpos.util.ClickUtils

/**
 * Selects the enterprise card (clC2) on SelectMerTypeAct and redraws both cards.
 */
class EnterpriseSelectClickListener(
    private val view: View,
    private val delayMillis: Long,
    private val act: SelectMerTypeAct
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Taps within delayMillis of the last accepted tap on this view are ignored, unless the
        // view is Checkable.
        if (currentTime - ClickUtils.getClickTime(view) > delayMillis || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            act.setPersonalSelected(false)
            act.updateSelection()
        }
    }
}
