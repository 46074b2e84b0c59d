/*
 * Shows the merchant's review status and offers the next step for it. Each onResume, and each
 * result of request code 1001, fetches merchant information over the network. MerchantInfoObserver
 * stores the result in AppConfig and maps accessNode to an image, a heading, a text and a button
 * action. While the review is in progress ("3"), the handler re-queries after 20 seconds, bounded
 * by retryCount. The nested click listeners share a 2000 ms per-view debounce, read the latest
 * stored information and open follow-up screens. Back behaviour depends on the "isLogin" extra,
 * and customer-service calls pass through a CALL_PHONE permission check.
 */
package com.code.youpos.ui.activity.auth.c1

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.Checkable

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.activity.registernew.OpenJiaoyiAct
import com.code.youpos.ui.view.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_c1_auth_result.*

class C1AuthResultAct : BaseActivity() {

    // 来自登录
    private var fromLogin = false

    // 处理查询审核结果
    val handler = object : Handler() {

        // Every delivered message counts toward retryCount, whoever queued it. The next message is
        // queued only by a "3" response or by RefreshPollClick, so a chain of loads continues only
        // while the status stays "3". For example, the 11th message sees retryCount 11, which is
        // greater than 10, so it loads nothing and the chain stops.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            retryCount++

            if (retryCount > 10) {
                // Also drops any other poll messages still queued by earlier "3" responses or
                // refresh clicks, so no further load comes from the handler.
                removeMessages(1)
            } else {
                loadMerchantInfo()
            }
        }
    }

    // Never reset in this class, so the limit of 10 handler-driven loads spans the whole life of
    // the activity, across resumes.
    var retryCount = 0

    // Consumes both the down and the up event of the back key but forwards only the up event. One
    // press therefore triggers onBackPressed once, and the default back handling never runs here.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 拦截自带的返回键
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    // When opened from login, the screen closes with RESULT_OK. Otherwise it stays open and asks
    // the user to log in, so back alone never leaves it.
    override fun onBackPressed() {
        if (fromLogin) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showLoginPrompt()
        }
    }

    // Only the confirm button has a listener here, and it opens the login/registration screen.
    fun showLoginPrompt() {
        DialogUtils.showConfirmDialog(this,
            "温馨提示",
            getString(R.string.enterprise_tologin),
            "取消",
            "确定",
            object : ConfirmDialog.ActionDialogListener {
                override fun onClick() {
                    openActivity(LoginAndRegActivity::class.java)
                }
            })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_c1_auth_result)
        top_view.setOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The extra is read here, but loading is left to onResume, which also runs on first show.
        fromLogin = intent.getBooleanExtra("isLogin", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending poll messages so the handler does not start a network load after the
        // activity is gone.
        handler.removeMessages(1)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored. Code 121 places the customer-service call, and
        // code 1001 re-fetches the status.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 121) {
                callCustomerService(getString(R.string.customer_service))
            } else if (requestCode == 1001) {
                loadMerchantInfo()
            }
        }
    }

    // If CALL_PHONE is not granted, it requests checker's phone permissions with code 120 and
    // returns without calling. onRequestPermissionsResult then calls this method again once the
    // permission is granted.
    @RequiresApi(Build.VERSION_CODES.M)
    private fun callCustomerService(tel: String) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(checker.phonePermissions, 120)
            return
        }

        // ACTION_CALL dials the number directly instead of opening the dialer, which is why the
        // permission check above must come first.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$tel")))
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // RESULT_GRANTED places the call. RESULT_ASK_AGAIN asks for the permissions again. Any
        // other value does nothing.
        val result = checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)

        if (result == PermissionsChecker.RESULT_GRANTED) {
            callCustomerService(getString(R.string.customer_service))
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            this.requestPermissions(checker.phonePermissions, 120)
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Re-fetching on every resume keeps the status current after returning from signing,
    // resubmission or other screens. A "3" response here also queues another poll message.
    override fun onResume() {
        super.onResume()
        loadMerchantInfo()
    }

    fun loadMerchantInfo() {
        // The request is registered through addDisposable. The observer receives this activity so
        // it can update the views and reach the handler.
        addDisposable(NetWorks.Information(null, MerchantInfoObserver(this, this)))
    }

    // A nested, not inner, class, so it keeps the activity explicitly and the click listeners
    // reach the activity, its handler and its methods through it.
    class MerchantInfoObserver(val activity: C1AuthResultAct, context: Context) :
        CommDataObserver<MerchantInformation>(context) {

        @TargetApi(Build.VERSION_CODES.M)
        override fun onSuccess(info: MerchantInformation?) {
            // Stored before the null check, so a null response also replaces the previous value.
            // The click listeners read AppConfig at click time, not the info passed here, so they
            // act on the latest fetch.
            AppConfig.merchantInformation = info

            // A null info leaves the screen unchanged. So does any accessNode not listed below,
            // and "0" changes nothing either.
            if (info != null) {
                /**
                 * accessNode 说明:
                 * 1-审核通过
                 * 2-未通过
                 * 3-审核中
                 * S、a、b-已提交，待签约
                 * 6-审核通过，待签约
                 */
                when (info.accessNode) {
                    "0" -> {
                        // 不做处理
                    }
                    "1" -> {
                        // 审核通过
                        if ("0" == info.isTerminal) {
                            // 未绑定终端，提示绑定
                            activity.iv_img.setImageResource(R.mipmap.icon_auth_result_success)
                            // Shown when isTerminal is exactly "0". Any other value, including
                            // null, takes the "go to home" branch below.
                            activity.tv_header_tishi.text = "审核成功"
                            activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_606060))
                            activity.tv_smalltext.text = "恭喜\n您的资料已审核通过~"
                            activity.btn_top.text = activity.getString(R.string.enterprise_result_bindterminal)
                            // The click opens OpenJiaoyiAct, subject to the shared 2000 ms
                            // debounce.
                            activity.btn_top.setOnClickListener(BindTerminalClick(activity.btn_top, 2000L, info, this))
                        } else {
                            // 已绑定终端，提示去首页
                            activity.iv_img.setImageResource(R.mipmap.icon_auth_result_success)
                            activity.tv_header_tishi.text = "审核成功"
                            activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_606060))
                            activity.tv_smalltext.text = "恭喜\n您的资料已审核通过~"
                            activity.btn_top.text = "去首页"
                            activity.btn_top.setOnClickListener(HomeClick(activity.btn_top, 2000L, this))
                        }
                    }
                    "2" -> {
                        // 未通过
                        activity.iv_img.setImageResource(R.mipmap.icon_auth_result_failed)
                        activity.tv_header_tishi.text = "抱歉，您提交的资料审核未通过！"
                        // Kept only for level "3". For other levels it is overwritten below by
                        // HTML that also carries its own colours.
                        activity.tv_smalltext.text = "未通过原因：\n" + info.checkRemark
                        activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_C30D23))
                        // Only gradeMerchLevel "3" may resubmit. Other levels get a refresh button
                        // and a note that editing a rejection is not supported and the agent must
                        // resubmit.
                        if (info.gradeMerchLevel == "3") {
                            activity.btn_top.text = "重新提交"
                            activity.btn_top.setOnClickListener(ResubmitClick(activity.btn_top, 2000L, this))
                        } else {
                            activity.tv_smalltext.text = Html.fromHtml("<font color='#C30D23'>未通过原因：<br />" + info.checkRemark + " <br /> </font><font color='#606060'>暂不支持驳回编辑，联系代理商为您重新提交</font>")
                            activity.btn_top.text = "刷新"
                            activity.btn_top.setOnClickListener(RefreshClick(activity.btn_top, 2000L, this))
                        }
                    }
                    "3" -> { // 审核中
                        activity.iv_img.setImageResource(R.mipmap.icon_auth_result_ing)
                        activity.tv_header_tishi.text = "已提交，审核中"
                        activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_606060))
                        activity.tv_smalltext.text = Html.fromHtml("预计1-5分钟完成审核！<br />若有其他问题，请联系客服<font color='#C8A063'>400-000-0000</font>")
                        // Tapping the hint text opens the customer-service call dialog.
                        activity.tv_smalltext.setOnClickListener(CallServiceClick(activity.tv_smalltext, 2000L, this))
                        // 开启轮询查询当前状态
                        activity.btn_top.text = "刷新"
                        activity.btn_top.setOnClickListener(RefreshPollClick(activity.btn_top, 2000L, this))
                        // Each "3" response queues one message, so the screen keeps polling every
                        // 20 seconds until the status changes or retryCount passes 10.
                        activity.handler.sendEmptyMessageDelayed(1, 20000)// 每20秒查询一次
                    }
                    "S",
                    "a",
                    "b" -> { // 待签约
                        // "S", "a" and "b" share one display, and SignClick opens the same
                        // agreement screen for all of them.
                        activity.iv_img.setImageResource(R.mipmap.icon_auth_result_ing)
                        activity.tv_header_tishi.text = "已提交，待签约"
                        activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_606060))
                        activity.tv_smalltext.text = "资料信息提交成功，请先完成电子协议签约"
                        activity.btn_top.text = activity.getString(R.string.enterprise_result_sign)
                        activity.btn_top.setOnClickListener(SignClick(activity.btn_top, 2000L, this))
                    }
                    "6" -> {
                        activity.iv_img.setImageResource(R.mipmap.icon_auth_result_success)
                        activity.tv_header_tishi.text = "审核成功"
                        activity.tv_smalltext.setTextColor(ContextCompat.getColor(activity, R.color.c_606060))
                        activity.tv_smalltext.text = "恭喜\n您的资料已审核通过~"
                        activity.btn_top.text = activity.getString(R.string.enterprise_result_sign)
                        // Node "6" shows success but keeps the signing label, and SignDoneClick
                        // opens the same C1AuthAgreeAct with level and mobile.
                        activity.btn_top.setOnClickListener(SignDoneClick(activity.btn_top, 2000L, this))
                    }
                }
            }
        }
    }

    /**
     * 绑定硬件
     */
    class BindTerminalClick(private val view: View, private val delay: Long, private val merchantInformation: MerchantInformation,
                            private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            // ClickUtils keeps the last accepted click time per view, and a click acts only when
            // more than delay ms have passed. For example, with delay 2000 and a last accepted
            // click at 10000, a click at 11500 (a gap of 1500) is ignored, while one at 12001
            // proceeds and stores 12001. Checkable views skip the debounce.
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                observer.activity.openActivity(OpenJiaoyiAct::class.java)
            }
        }
    }

    /**
     * 前去首页
     */
    class HomeClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                // Same debounce as BindTerminalClick. The "isLogin" extra is set to true on the
                // intent for MainActivity.
                val intent = Intent(observer.activity, MainActivity::class.java)
                intent.putExtra("isLogin", true)
                observer.activity.openActivity(intent)

            }
        }
    }

    /**
     * 签约
     */
    class SignClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            // Same debounce as the other listeners. Level and mobile come from AppConfig, so they
            // may be null if the last fetch returned null.
            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                // Both branches open the contract-signing screen (C1AuthAgreeAct) with the level
                // and mobile it reads, taken from the latest stored info.
                if ("a" == AppConfig.merchantInformation?.accessNode) {
                    observer.activity.openActivity(Intent(observer.activity, C1AuthAgreeAct::class.java).putExtra("level", AppConfig.merchantInformation?.gradeMerchLevel).putExtra("mobile", AppConfig.merchantInformation?.mobile))
                } else {
                    observer.activity.openActivity(Intent(observer.activity, C1AuthAgreeAct::class.java).putExtra("level", AppConfig.merchantInformation?.gradeMerchLevel).putExtra("mobile", AppConfig.merchantInformation?.mobile))
                }
            }
        }
    }

    /**
     * 签约完成
     */
    class SignDoneClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            // Same 2000 ms per-view debounce as the other listeners.
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                observer.activity.openActivity(Intent(observer.activity, C1AuthAgreeAct::class.java).putExtra("level", AppConfig.merchantInformation?.gradeMerchLevel).putExtra("mobile", AppConfig.merchantInformation?.mobile))
            }
        }
    }

    /**
     * 重新提交
     */
    class ResubmitClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                // The button is only set while the node is "2", so the else branch runs only if a
                // later fetch changed the stored node. isAllowComparison is passed as true only
                // when the stored value is exactly "1".
                if ("2" == AppConfig.merchantInformation?.accessNode) {
                    observer.activity.openActivity(Intent(observer.activity, C1AuthRejectRealFaceAct::class.java).putExtra("reason", AppConfig.merchantInformation?.checkRemark).putExtra("isAllowComparison", "1" == AppConfig.merchantInformation?.isAllowComparison))
                } else {
                    observer.activity.openActivity(Intent(observer.activity, C1AuthIdentityAct::class.java).putExtra("mobile", AppConfig.merchantInformation?.mobile).putExtra("isAllowComparison", "1" == AppConfig.merchantInformation?.isAllowComparison))
                }

            }
        }
    }

    /**
     * 刷新
     */
    class RefreshClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                // Same debounce. Only re-fetches; unlike RefreshPollClick, it queues no poll
                // message itself.
                ClickUtils.setClickTime(view, currentTime)

                observer.also {
                    it.activity.loadMerchantInfo()
                }
            }
        }
    }

    /**
     * 刷新 时 开启轮询
     */
    class RefreshPollClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        override fun onClick(v: View) {

            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                observer.also {
                    it.activity.loadMerchantInfo()
                    // This message comes on top of the one queued by a "3" response, so repeated
                    // taps can leave several polls pending. Each delivery still counts toward the
                    // retryCount limit of 10.
                    it.activity.handler.sendEmptyMessageDelayed(1, 20000)// 每20秒查询一次
                }
            }
        }
    }

    class CallServiceClick(private val view: View, private val delay: Long, private val observer: MerchantInfoObserver) : View.OnClickListener {

        /**
         * The debounce and the dialog both use the stored view, not the nullable v. Confirming
         * goes through callCustomerService, which may ask for the phone permission before dialing.
         */
        override fun onClick(v: View?) {

            val currentTime = System.currentTimeMillis()
            if (currentTime - ClickUtils.getClickTime(view) > delay || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)

                view.let {
                    DialogUtils.showConfirmDialog(observer.activity,
                        "",
                        observer.activity.getString(R.string.customer_service),
                        observer.activity.getString(R.string.cancel),
                        observer.activity.getString(R.string.call),
                        object : ConfirmDialog.ActionDialogListener {
                            override fun onClick() {
                                observer.activity.callCustomerService(observer.activity.getString(R.string.customer_service))
                            }
                        })
                }
            }
        }
    }

    // Created lazily on first permission use, after the activity exists. It supplies both the
    // requested permission list and the handling of permission results.
    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
}
