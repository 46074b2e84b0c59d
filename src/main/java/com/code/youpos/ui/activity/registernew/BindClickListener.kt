package com.code.youpos.ui.activity.registernew

import android.view.View
import android.widget.Checkable
import android.widget.EditText
import com.code.youpos.R
import com.code.youpos.common.bean.CommonData
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils

/**
 * Binds the terminal of OpenJiaoyiAct: once both fields are filled, sends the merchant id and
 * mobile (from the merchant information the screen loaded into AppConfig), the placement address
 * and the terminal bar code; on success the main screen opens. Clicks that come within interval
 * milliseconds of the last one recorded for view are ignored; Checkable views always pass.
 */
class BindClickListener(private val view: View, private val interval: Long, private val activity: OpenJiaoyiAct) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)
            if (activity.validateInputs()) {
                val merchant = AppConfig.merchantInformation
                activity.addDisposable(NetWorks.reUnderSignInto(mapOf(
                        "merchId" to merchant?.merchId,
                        "mobile" to merchant?.mobile,
                        "terminalAddr" to activity.findViewById<EditText>(R.id.bufang).text.toString(),
                        "terminalSn" to activity.findViewById<EditText>(R.id.sms_nu).text.toString()
                ), object : CommDataObserver<CommonData>(activity) {
                    override fun onSuccess(data: CommonData?) {
                        activity.showToast("绑定成功")
                        activity.goToMain()
                    }
                }))
            }
        }
    }
}
