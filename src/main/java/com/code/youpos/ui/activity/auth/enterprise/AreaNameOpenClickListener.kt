package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import com.code.youpos.ui.activity.mine.SelectedAreaActivity

/**
 * 开户行所在地 of the corporate account (area_name_open): opens the province/city/county picker.
 */
class AreaNameOpenClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        act.startPickerActivity(SelectedAreaActivity::class.java, 3)
    }
}
