/*
 * Shows how an enterprise merchant's review turned out and what the merchant can do next. On start
 * and on every onResume, loadInformation sends a request whose response reaches
 * MerchantInfoObserver.onSuccess. That method stores the data in AppConfig and then, based on the
 * accessNode code, rewrites the image, heading, note text and the single action button. While the
 * node is "3", a message to the handler triggers another load 20 seconds later, up to a limit set
 * by a shared counter. The back key and the top bar both go to onBackPressed, whose behaviour
 * depends on the isLogin extra.
 */
package com.code.youpos.ui.activity.auth.enterprise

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
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.code.ldposyou.R as LdR
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog

class EnterPriseResultAct : BaseActivity() {
    /**
     * Declared nullable, so every use goes through ?.; it is built on first use with this activity
     * as its argument.
     */
    private val checker: PermissionsChecker? by lazy {
        PermissionsChecker(this)
    }
    /**
     * Counts the polling messages handled over the activity's whole life and is never reset, so
     * once the limit is passed, handler-driven reloads stay off even if the node later returns to
     * "3".
     */
    var refreshCount = 0
    /**
     * Handles the what=1 message queued by the "3" branch. Each message adds one to refreshCount.
     * Messages 1 to 10 call loadInformation, which queues the next message if the node is still
     * "3". From the 11th message on, the handler removes pending messages instead, so polling ends
     * after 10 reloads, about 200 seconds. Each onResume load that sees "3" queues its own message
     * too, and those messages also count.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            refreshCount++
            if (refreshCount > 10) {
                removeMessages(1)
            } else {
                loadInformation()
            }
        }
    }
    private var fromLogin = false
    /**
     * Consumes both the down and the up event of the back key and calls onBackPressed only on up,
     * so one press runs it once and the default back handling never runs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Used on back when the screen was not opened from login; only the confirm button acts,
     * passing LoginAndRegActivity to openActivity from BaseActivity.
     */
    fun showExitDialog() {
        DialogUtils.showConfirmDialog(this, "温馨提示", "是否确认退出到登录页面？", "取消", "确定", object : ConfirmDialog.ActionDialogListener {
            override fun onClick() {
                openActivity(LoginAndRegActivity::class.java)
            }
        })
    }

    /**
     * A nested, not inner, class, so it reaches the screen only through act; the same activity is
     * also passed as the context for CommDataObserver.
     */
    class MerchantInfoObserver(val act: EnterPriseResultAct, context: Context) : CommDataObserver<MerchantInformation>(context) {
        /**
         * Marked for API 23 because the branches call Resources.getColor with a theme argument and
         * act.dialPhone, which is itself marked as needing that level.
         */
        @TargetApi(Build.VERSION_CODES.M)
        override fun onSuccess(information: MerchantInformation?) {
            // Stored before the null check, so a null response also clears the shared merchant
            // information.
            AppConfig.merchantInformation = information
            if (information != null) {
                // Each branch sets only the views it names, so a view keeps whatever an earlier
                // response set: a tv_smalltext hidden by node "1" stays hidden, and the
                // customer-service click listener from "F", "T" or "3" stays attached. Node "0"
                // and any unlisted node change nothing.
                when (information.accessNode) {
                    "F", "T" -> {
                        act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_ing)
                        act.findViewById<TextView>(R.id.tv_header_tishi).setText(act.getString(LdR.string.enterprise_result_nodeTF_1))
                        act.findViewById<TextView>(R.id.tv_smalltext).text = Html.fromHtml("受理成功后，预计一个工作日完成人工复审<br />若有其他问题，请联系客服<font color='#F5AA0F'>400-000-0000</font>")
                        act.findViewById<TextView>(R.id.tv_smalltext).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val currentTimeMillis = System.currentTimeMillis()
                                // Ignores taps closer than 2000 ms to the last tap recorded for
                                // this view: after a mark at 10,000 ms, a tap at 11,500 ms is
                                // dropped, while one at 12,100 ms shows the dialog and becomes the
                                // new mark. A Checkable view would skip the check, but a TextView
                                // is not Checkable.
                                if (currentTimeMillis - ClickUtils.getClickTime(v) > 2000 || v is Checkable) {
                                    ClickUtils.setClickTime(v, currentTimeMillis)
                                    DialogUtils.showConfirmDialog(
                                        act,
                                        "",
                                        act.getString(LdR.string.customer_service),
                                        act.getString(LdR.string.cancel),
                                        act.getString(LdR.string.call),
                                        object : ConfirmDialog.ActionDialogListener {
                                            override fun onClick() {
                                                // Dials the customer_service string itself, the same
                                                // text the dialog shows as its message.
                                                act.dialPhone(act.getString(LdR.string.customer_service))
                                            }
                                        })
                                }
                            }

                        })
                        act.findViewById<Button>(R.id.btn_top).text = act.getString(LdR.string.exit_app)
                        act.findViewById<Button>(R.id.btn_top).setOnClickListener(ExitAppClickListener(act.findViewById<Button>(R.id.btn_top), 2000, this))
                    }
                    "S", "a", "b" -> {
                        act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_ing)
                        act.findViewById<TextView>(R.id.tv_header_tishi).setText("已提交，待签约")
                        act.findViewById<TextView>(R.id.tv_smalltext).setTextColor(act.resources.getColor(LdR.color.c_606060, null))
                        act.findViewById<TextView>(R.id.tv_smalltext).setText(
                            "资料信息提交成功，请先完成电子协议签约"
                        )
                        act.findViewById<Button>(R.id.btn_top).text = act.getString(LdR.string.enterprise_result_sign)

                        act.findViewById<Button>(R.id.btn_top).setOnClickListener(ContractSignClickListener(act.findViewById<Button>(R.id.btn_top), 2000, this))
                    }
                    "0" -> {
                    }
                    "1" -> {
                        // isTerminal "0" leads to the bind-terminal path; any other value, null
                        // included, takes the go-home path.
                        if ("0" == information.isTerminal) {
                            // 非终端用户
                            act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_success)
                            act.findViewById<TextView>(R.id.tv_header_tishi)
                                .setText(act.getString(LdR.string.enterprise_result_node1_1))
                            act.findViewById<TextView>(R.id.tv_smalltext).visibility = View.GONE
                            act.findViewById<Button>(R.id.btn_top)
                                .setText(act.getString(LdR.string.enterprise_result_bindterminal))
                            act.findViewById<Button>(R.id.btn_top).setOnClickListener(
                                BindTerminalClickListener(
                                    act.findViewById<Button>(R.id.btn_top),
                                    2000,
                                    information,
                                    this
                                )
                            )
                        } else {
                            // 终端用户
                            act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_success)
                            act.findViewById<TextView>(R.id.tv_header_tishi).setText("审核成功")
                            act.findViewById<TextView>(R.id.tv_smalltext).setTextColor(act.resources.getColor(LdR.color.c_606060, null))
                            act.findViewById<TextView>(R.id.tv_smalltext).setText("恭喜\n您的资料已审核通过~")

                            act.findViewById<Button>(R.id.btn_top).text = "去首页"

                            act.findViewById<Button>(R.id.btn_top).setOnClickListener(GoHomeClickListener(act.findViewById<Button>(R.id.btn_top), 2000, this))
                        }
                    }
                    "6" -> {
                        act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_success)
                        act.findViewById<TextView>(R.id.tv_header_tishi).setText("审核成功")
                        act.findViewById<TextView>(R.id.tv_smalltext).setTextColor(act.resources.getColor(LdR.color.c_606060, null))
                        act.findViewById<TextView>(R.id.tv_smalltext).setText("恭喜\n您的资料已审核通过~")

                        act.findViewById<Button>(R.id.btn_top).text = act.getString(LdR.string.enterprise_result_sign)

                        // Shows the same success texts as the terminal-user path of node "1", but
                        // the button offers signing and gets its own listener.
                        act.findViewById<Button>(R.id.btn_top).setOnClickListener(SuccessSignClickListener(act.findViewById<Button>(R.id.btn_top), 2000, this))
                    }
                    "2" -> {// 审核不通过
                        act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_failed)
                        act.findViewById<TextView>(R.id.tv_header_tishi).setText("抱歉，您提交的资料审核未通过！")
                        act.findViewById<TextView>(R.id.tv_smalltext).setText(
                            "未通过原因：\n" + information.checkRemark
                        )
                        act.findViewById<TextView>(R.id.tv_smalltext).setTextColor(act.resources.getColor(LdR.color.c_C30D23, null))
                        // This HTML text replaces the plain text set just above and draws the
                        // reason in red inside the text itself.
                        act.findViewById<TextView>(R.id.tv_smalltext).text =
                            Html.fromHtml("<font color='#C30D23'>未通过原因：<br />" + information.checkRemark + " <br /> </font>")
                        act.findViewById<Button>(R.id.btn_top).text = "重新提交"
                        act.findViewById<Button>(R.id.btn_top).setOnClickListener(
                            ResubmitClickListener(
                                act.findViewById<Button>(
                                    R.id.btn_top
                                ), 2000, this
                            )
                        )
                    }
                    "3" -> {//审核中

                        act.findViewById<ImageView>(R.id.iv_img).setImageResource(LdR.mipmap.icon_auth_result_ing)
                        act.findViewById<TextView>(R.id.tv_header_tishi).setText("已提交，审核中")
                        act.findViewById<TextView>(R.id.tv_smalltext).setTextColor(ContextCompat.getColor(act, LdR.color.c_606060))
                        act.findViewById<TextView>(R.id.tv_smalltext).text = Html.fromHtml("预计1-5分钟完成审核！<br />若有其他问题，请联系客服<font color='#C8A063'>400-000-0000</font>")
                        act.findViewById<TextView>(R.id.tv_smalltext).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val currentTimeMillis = System.currentTimeMillis()
                                // Same 2000 ms throttle as in the "F"/"T" branch, so the
                                // customer-service dialog opens at most once per window.
                                if (currentTimeMillis - ClickUtils.getClickTime(v) > 2000 || v is Checkable) {
                                    ClickUtils.setClickTime(v, currentTimeMillis)
                                    DialogUtils.showConfirmDialog(
                                        act,
                                        "",
                                        act.getString(LdR.string.customer_service),
                                        act.getString(LdR.string.cancel),
                                        act.getString(LdR.string.call),
                                        object : ConfirmDialog.ActionDialogListener {
                                            override fun onClick() {
                                                act.dialPhone(act.getString(LdR.string.customer_service))
                                            }
                                        })
                                }
                            }

                        })
                        act.findViewById<Button>(R.id.btn_top).text = "刷新"
                        act.findViewById<Button>(R.id.btn_top).setOnClickListener(RefreshClickListener(act.findViewById<Button>(R.id.btn_top), 2000, this))
                        // Queues what=1 after 20,000 ms, so the handler reloads while the review
                        // is pending; onDestroy removes any message still waiting.
                        act.handler.sendEmptyMessageDelayed(1, 20000)
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Sends the merchant-information request with a null argument, with a new observer bound to
     * this activity, and passes the result to addDisposable from BaseActivity.
     */
    fun loadInformation() {
        addDisposable(NetWorks.Information(null, MerchantInfoObserver(this, this)))
    }

    /**
     * Acts only on RESULT_OK: request 1001 reloads the status and 121 dials customer service; any
     * other code is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> loadInformation()
                121 -> {
                    dialPhone(getString(LdR.string.customer_service))
                }
            }
        }
    }

    /**
     * With fromLogin true, returns RESULT_OK to the caller and closes; otherwise the user must
     * confirm before going to the login screen.
     */
    override fun onBackPressed() {
        if (fromLogin) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showExitDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LdR.layout.activity_enterprise_result)
        // A missing extra reads as false, which makes back show the exit dialog instead of
        // closing.
        fromLogin = intent.getBooleanExtra("isLogin", false)
        // The top bar's back action takes the same path as the hardware back key.
        findViewById<TopView>(R.id.top_view).setOnclick(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending poll so the handler does not start a load for a destroyed screen.
        handler.removeMessages(1)
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // RESULT_GRANTED goes on to dial. RESULT_ASK_AGAIN asks for the permissions again under
        // request code 120. Any other value does nothing here.
        val result = checker?.handleRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
        if (result == PermissionsChecker.RESULT_GRANTED) {
            dialPhone(getString(LdR.string.customer_service))
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestPermissions(checker?.phonePermissions, 120)
        }
        // Passed on after the handling above, so the superclass still receives the callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the screen comes to the front, including the first start, so the
        // status shown matches the server after returning from any other screen.
        loadInformation()
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun dialPhone(phone: String) {
        // Without CALL_PHONE this only asks for checker's phonePermissions under code 120, and the
        // call waits for onRequestPermissionsResult to see the permission granted. With it,
        // ACTION_CALL places the call at once instead of opening the dialer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(checker?.phonePermissions, 120)
        } else {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        }
    }
}
