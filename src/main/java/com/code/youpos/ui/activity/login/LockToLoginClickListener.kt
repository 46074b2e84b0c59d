package com.code.youpos.ui.activity.login

import android.content.Intent
import android.view.View
import android.widget.Checkable

import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.StringUtils

/**
 * "手势登录": when the saved user has set a gesture (storage "lock_status" + name), opens the lock
 * screen in gesture-login mode (actionType 2) for that user, as WelcomeActivity does, and closes
 * the login screen; otherwise it asks the user to log in with the password.
 */
class LockToLoginClickListener(val target: View, val interval: Long, val activity: LoginAndRegActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - ClickUtils.getClickTime(target) > interval || target is Checkable) {
            ClickUtils.setClickTime(target, currentClickTime)

            val userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
            if (StringUtils.isEmpty(userName) || !ChanJetApplication.storage.getBoolean("lock_status" + userName, false)) {
                activity.showToast("您还未设置手势密码，请使用账号密码登录")
                return
            }
            activity.startActivity(Intent(activity, ActivityLockviewActivity::class.java)
                    .putExtra("actionType", 2)
                    .putExtra("name", userName)
                    .putExtra("JGactionType", activity.intent.getStringExtra("JGactionType")))
            activity.finish()
        }
    }
}
