package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import com.code.youpos.ui.activity.mine.SelectedAreaActivity

/**
 * 开户行所在地 of the private account (area_name): opens the province/city/county picker.
 */
class AreaNameClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        act.startPickerActivity(SelectedAreaActivity::class.java, 3)
    }
}
