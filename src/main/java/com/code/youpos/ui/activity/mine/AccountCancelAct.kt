/*
 * Lets the signed-in user submit an account cancellation and shows the audit outcome of an earlier
 * request. Each onResume calls fetchCancelStatus, so the reason text is refreshed whenever the
 * screen returns. The logout button, throttled to one accepted click per 2000 ms, calls
 * submitCancel. That method first gets a token from TokenManager and only then posts openCancel
 * with it. On success a confirm dialog closes the screen when acknowledged.
 */
package com.code.youpos.ui.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CancelStatusBean
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.CallbackDefaults
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.dialog.ConfirmDialog

class AccountCancelAct : BaseActivity() {

    class CancelClickListener(private val view: View, private val interval: Long, private val act: AccountCancelAct) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // Passes when more than interval ms have passed since this view's last accepted click,
            // or always for Checkable views.
            if (now - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                ClickUtils.setClickTime(view, now)
                act.submitCancel()
            }
        }
    }

    /**
     * The reason is shown with auditOpinion only when auditOperation is "2", or when it is "1" and
     * reviewOperation is "2"; every other pair leaves it hidden, and a null bean leaves the view
     * unchanged.
     */
    fun fetchCancelStatus() {
        addDisposable(NetWorks.openCancelAudStatus(mutableMapOf<String, Any>(), object : CommDataObserver<CancelStatusBean>(this) {

            override fun onSuccess(bean: CancelStatusBean?) {
                if (bean != null) {
                    var reason = findViewById<TextView>(R.id.reason)
                    // Hidden first so a reason from an earlier status does not stay on screen.
                    reason.visibility = View.GONE
                    if (bean.auditOperation == "1") {
                        if (bean.reviewOperation == "2") {
                            reason = findViewById(R.id.reason)
                            reason.visibility = View.VISIBLE
                            reason.text = bean.auditOpinion
                        }
                    } else if (bean.auditOperation == "2") {
                        reason = findViewById(R.id.reason)
                        reason.visibility = View.VISIBLE
                        reason.text = bean.auditOpinion
                    }
                }
            }
        }))
    }

    fun submitCancel() {
        // openCancel is nested inside the token callback, so it is sent only after a token is
        // obtained.
        TokenManager.getInstance().getToken(this@AccountCancelAct, "77", object : ResultCallback {

            override fun onSuccess(result: Any?) {
                // 已获取到Token，可以请求接口了
                val token = result as Token
                val params = mutableMapOf<String, Any>()
                params["token"] = token.token
                addDisposable(NetWorks.openCancel(params, object : CommDataObserver<CommonData>(this@AccountCancelAct) {

                    override fun onSuccess(commonData: CommonData) {
                        DialogUtils.showConfirmDialog(this@AccountCancelAct, "提示", "注销提交成功", "确定", object : ConfirmDialog.ActionDialogListener {
                            override fun onClick() {
                                // The screen closes only when the user taps the dialog's button.
                                finish()
                            }
                        })
                    }
                }))
            }

            override fun onFailure(isCustom: Boolean, message: String?) {
                // On token failure, handling goes to CallbackDefaults and no cancel request is
                // sent.
                CallbackDefaults.handleFailure(this, isCustom, message)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_account_cancel)

        // Defaults to an empty string when no stored name exists, then decrypts and masks it for
        // display.
        val account = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
        val accountView = findViewById<TextView>(R.id.account)
        accountView.text = "当前账号：${StringUtils.maskAccount(account)}"

        val logout = findViewById<Button>(R.id.logout)
        logout.setOnClickListener(CancelClickListener(logout, 2000, this))
    }

    override fun onResume() {
        super.onResume()
        // Fetched here rather than in onCreate so the status updates each time the screen is shown
        // again.
        fetchCancelStatus()
    }

}
