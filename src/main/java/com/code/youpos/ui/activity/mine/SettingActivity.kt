/*
 * Builds the settings screen: rows that open other screens (password, mobile, fingerprint lock,
 * FAQ page, account cancellation), a WeChat-unbind row and a logout button. On creation it fetches
 * merchant data, which decides whether the WeChat row is shown. On every resume it re-queries the
 * account-cancellation audit status, which sets the status text and the cancelEnabled flag that
 * gates the cancellation row. Every click handler applies the same 2000 ms repeat-click guard
 * through ClickUtils before acting. Logout deletes the stored entry named by the key read in
 * onCreate and then calls exitLogin.
 */
package com.code.youpos.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DialogUtils
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CancelStatusBean
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.h5.HtmlViewActivity
import com.code.youpos.ui.activity.login.ActivityLockviewActivity
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.dialog.ConfirmDialog

class SettingActivity : BaseActivity() {
    /**
     * Starts true, so before the first status reply arrives the cancellation row already opens its
     * screen; refreshCancelStatus rewrites it on each resume.
     */
    private var cancelEnabled = true

    public fun setCancelEnabled(enabled: Boolean){
        cancelEnabled = enabled
    }

    public fun refreshCancelStatus(){
        addDisposable(NetWorks.openCancelAudStatus(emptyMap(), object : CommDataObserver<CancelStatusBean>(this@SettingActivity) {
            override fun onSuccess(cancelStatusBean: CancelStatusBean) {
                // The view is looked up on each reply. The text and flag are reset first, so a
                // previous status never lingers when the new one sets nothing.
                var cancelStatus =  findViewById<TextView>(R.id.cancelStatus)
                cancelStatus.setText("");
                setCancelEnabled(true)
                // Cancellation ends up disabled only for audit "0", and for audit "1" unless its
                // review is "2"; a null or unknown review keeps it disabled with an empty label.
                // Audit "2", "999", unknown codes and a null auditOperation leave it enabled.
                cancelStatusBean.auditOperation?.run {
                    when(this){
                        //待审核
                        "0" -> {
                            setCancelEnabled(false)
                            cancelStatus.setText("待审核");
                        }
                        //初审通过
                        "1" -> {
                            setCancelEnabled(false)
                            cancelStatusBean.reviewOperation?.run {
                                when(this){
                                    //初审通过
                                    "0" -> {
                                        cancelStatus.setText("初审通过");
                                    }
                                    //复审通过
                                    "1" -> {
                                        cancelStatus.setText("复审通过");
                                    }
                                    //复审驳回
                                    "2" -> {
                                        setCancelEnabled(true)
                                        cancelStatus.setText("复审驳回");
                                    }
                                }
                            }
                        }
                        //初审驳回
                        "2" -> {
                            setCancelEnabled(true)
                            cancelStatus.setText("初审驳回");
                        }
                        //系统默认 允许注销
                        "999" -> {
                            setCancelEnabled(true)
                        }
                        else -> {}
                    }
                }
            }
        }))
    }

    /**
     * Read by the cancellation row's click handler.
     */
    fun isCancelEnabled(): Boolean {
        return cancelEnabled
    }
    fun loadMerchantInfo() { //联网获取资料
        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this@SettingActivity,false) {
            override fun onSuccess(data: MerchantInformation) {
                // The result is stored in the shared AppConfig.merchantInformation, so other
                // screens can read it after this reply. The WeChat row is shown only for auth
                // status 1; any other value hides it.
                AppConfig.merchantInformation = data
                if(data.getWechatAuthStatus() == 1){
                    findViewById<RelativeLayout>(R.id.rlWxBind).visibility=View.VISIBLE
                }else{
                    findViewById<RelativeLayout>(R.id.rlWxBind).visibility=View.GONE
                }
            }
        }))
    }

    fun unbindWeChat(){
        addDisposable(NetWorks.removeBind(HashMap<String, Any>(), object : CommDataObserver<CommonData>(this@SettingActivity) {
            override fun onSuccess(data: CommonData?) {
                // After the server confirms, the row is hidden locally without re-fetching
                // merchant data, so AppConfig.merchantInformation still holds the earlier status.
                findViewById<RelativeLayout>(R.id.rlWxBind).visibility=View.GONE
                showToast("解除成功")
            }
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // The key is read once, when the screen is created: the stored (encrypted) user name,
        // under which the login screen keeps the saved password. Logout removes that entry.
        val key = ChanJetApplication.storage.getString("user_names","")
        // The merchant fetch starts before the listeners are attached, and its reply may set
        // rlWxBind's visibility at any point afterwards.
        loadMerchantInfo()
        //修改登录密码
        val rlChangePassword = findViewById<RelativeLayout>(R.id.rlChangePassword)
        rlChangePassword.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // Repeat-click guard: the stored time for this view must be more than 2000 ms old.
                // Example: a click at 10000 ms is stored; a second at 11500 ms (1500 apart) is
                // ignored, while one at 12100 ms passes and becomes the new stored time. A view
                // that implements Checkable skips the interval check.
                if (currentTimeMillis - ClickUtils.getClickTime(rlChangePassword) > 2000 || rlChangePassword is Checkable) {
                    ClickUtils.setClickTime(rlChangePassword, currentTimeMillis)
                    startActivity(Intent(this@SettingActivity, ModifyPasswordActivity::class.java).putExtra("isInitialPwd", false))
                }
            }
        })
        //账号注销
        val rlOpencancel = findViewById<RelativeLayout>(R.id.rlOpencancel)
        rlOpencancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(rlOpencancel) > 2000 || rlOpencancel is Checkable) {
                    ClickUtils.setClickTime(rlOpencancel, currentTimeMillis)
                    // While the audit status disables cancellation, the click is still consumed
                    // and its time recorded, but nothing opens and no message is shown.
                    if (isCancelEnabled()) {
                        openActivity(AccountCancelAct::class.java)
                    }
                }
            }
        })
        //指纹设置
        val rlFinger = findViewById<RelativeLayout>(R.id.rlFinger)
        rlFinger.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(rlFinger) > 2000 || rlFinger is Checkable) {
                    ClickUtils.setClickTime(rlFinger, currentTimeMillis)
                    // actionType 1 is passed to the lock screen; the other rows pass no extras
                    // except isInitialPwd on the password row and the FAQ row's title and URL.
                    startActivity(Intent(this@SettingActivity, ActivityLockviewActivity::class.java).putExtra("actionType", 1))
                }
            }
        })
        //常见问题
        val rlproblem = findViewById<RelativeLayout>(R.id.rlproblem)
        rlproblem.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(rlproblem) > 2000 || rlproblem is Checkable) {
                    ClickUtils.setClickTime(rlproblem, currentTimeMillis)
                    // The URL comes from AppConstants.helpCenterUrl, read at click time.
                    startActivity(Intent(this@SettingActivity, HtmlViewActivity::class.java)
                        .putExtra("title", "商户常见问题FAQ")
                        .putExtra("url", AppConstants.helpCenterUrl))
                }
            }
        })

        //修改手机号
        val rlChangeMobile = findViewById<RelativeLayout>(R.id.rlChangeMobile)
        rlChangeMobile.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(rlChangeMobile) > 2000 || rlChangeMobile is Checkable) {
                    ClickUtils.setClickTime(rlChangeMobile, currentTimeMillis)
                    openActivity(ModifyMobileActivity::class.java)
                }
            }
        })
        //解绑微信
        val rlWxBind = findViewById<RelativeLayout>(R.id.rlWxBind)
        rlWxBind.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(rlWxBind) > 2000 || rlWxBind is Checkable){
                    ClickUtils.setClickTime(rlWxBind, currentTimeMillis)
                    // The dialog only asks for confirmation. Unbinding happens in onRightClick, and
                    // cancel does nothing.
                    DialogUtils.showConfirmDialog(this@SettingActivity,"温馨提示","解除绑定后，您将无法使用微信账户登录，直到您再次绑定微信。","取消","确认解绑",object :
                        ConfirmDialog.ConfirmDialogListener {
                        override fun onRightClick() {
                            unbindWeChat()
                        }

                        override fun onLeftClick() {

                        }
                    })
                }
            }
        })
        //            退出登录
        val logout = findViewById<Button>(R.id.logout)
        logout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(logout) > 2000 || logout is Checkable) {
                    ClickUtils.setClickTime(logout, currentTimeMillis)
                    // The stored entry is removed before exitLogin runs, using the key captured
                    // when the screen was created rather than a fresh read.
                    ChanJetApplication.storage.remove(key)
                    exitLogin()
                }
            }
        })
    }

    override fun onResume(){
        super.onResume()
        // Re-queried on every resume, so returning from the cancellation screen shows the current
        // audit state.
        refreshCancelStatus()
    }
}
