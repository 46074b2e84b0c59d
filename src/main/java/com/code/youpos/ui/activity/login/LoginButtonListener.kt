/*
 * Handles taps on the login button, dropping a tap that comes within interval ms of the last
 * recorded tap on the same view unless the view is Checkable. The button text chooses the action:
 * "登录" needs a non-empty username and password and then calls login, while "下一步" needs a valid
 * phone and a 6-character code and then opens RegisteActivity for result 1.
 */
package com.code.youpos.ui.activity.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText

import com.code.youpos.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText

class LoginButtonListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        // For example, with an interval of 2000, a last tap at 5000 and a new tap at 6500, the gap
        // is 1500, so the tap is ignored and the stored time is not updated.
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            var button = target as Button
            if (button.text.toString().equals("登录")) {
                if (StringUtils.isEmpty(activity.findViewById<EditText>(R.id.user_name).text.toString())) {
                    activity.showToast("用户名为空")
                    return
                }
                // This checks the shown text, while login sends the field's passes value.
                if (StringUtils.isEmpty(activity.findViewById<SelfEditText>(R.id.user_password).text.toString())) {
                    activity.showToast("密码为空")
                    return
                }
                activity.login()
            } else {

                if (button.text.toString().equals("下一步") && activity.validatePhone()) {
                    if (StringUtils.isEmpty(activity.findViewById<EditText>(R.id.smsCode).text.toString()) || activity.findViewById<EditText>(R.id.smsCode).text.toString().length != 6) {
                        activity.showToast("请输入正确的验证码！")

                    } else {
                        // Request code 1 is handled in the activity's onActivityResult.
                        activity.startActivityForResult(Intent(activity, RegisteActivity::class.java).putExtra("mobile", activity.findViewById<EditText>(R.id.user_name).text.toString()).putExtra("verifyCode", activity.findViewById<EditText>(R.id.smsCode).text.toString()), 1)

                    }
                }
            }

        }
    }
}
