package com.code.youpos.ui.activity.mine

import android.view.View
import android.widget.Checkable
import com.code.youpos.util.ClickUtils

/**
 * Opens the bank branch picker for ChangeDebitCardActivity, handing it the chosen province and
 * city. Clicks that come within interval milliseconds of the last one recorded for target are
 * ignored; Checkable views always pass.
 */
class BankClickListener(private val target: View,
                        private val interval: Long,
                        private val activity: ChangeDebitCardActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentTime)
            activity.startSelectActivity(SelectedBankActivity::class.java, 1)
        }
    }
}
