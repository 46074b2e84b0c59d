package com.code.youpos.ui.activity.auth.enterprise

import android.view.View
import com.code.youpos.ui.activity.mine.SelectedBankActivity
import com.code.youpos.util.ToastUtil

/**
 * 开户行支行 of the private account (bank_name): opens the bank branch picker.
 */
class BankNameClickListener(view: View, delay: Long, private val act: EnterPriseSettleInfoAct) : OnClickDelayListener(view, delay) {
    override fun delayClick(v: View?) {
        // A branch can only be chosen after the bank area; the chosen province and city go to the
        // picker (type 1).
        if (act.selectedCity?.cityName.isNullOrEmpty() || act.selectedProvince?.cityName.isNullOrEmpty()) {
            ToastUtil.show(act, "请选择开户行所在地")
            return
        }
        act.startPickerActivity(SelectedBankActivity::class.java, 1)
    }
}
