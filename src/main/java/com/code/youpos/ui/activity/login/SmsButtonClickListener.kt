package com.code.youpos.ui.activity.login

import android.view.View
import android.widget.Checkable
import android.widget.EditText

import com.code.ldposyou.R
import com.code.youpos.common.bean.CommonData
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.util.ClickUtils

/**
 * "获取验证码" in SMS (sign-up) mode: sends the code for the number in user_name once
 * validatePhone passes, and starts the countdown on the button only after the server accepted
 * the request, so a failed send leaves the button usable.
 */
class SmsButtonClickListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            if (!activity.validatePhone()) {
                return
            }
            val params = HashMap<String, String>()
            params["mobile"] = activity.findViewById<EditText>(R.id.user_name).text.toString()
            activity.addDisposable(NetWorks.verifyCodeSend(params, object : CommDataObserver<CommonData>(activity) {
                override fun onSuccess(data: CommonData?) {
                    activity.smsCountdown?.start()
                    activity.showToast("验证码已发送，请注意查收！")
                }
            }))
        }
    }
}
