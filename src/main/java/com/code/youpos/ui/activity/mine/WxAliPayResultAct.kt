/*
 * Shows the activation state of two payment channels for the current merchant and lets the
 * merchant apply for either channel or open a report screen for it. Each onResume requests
 * merchant information, and MerchantInfoObserver writes it into AppConfig, wires the two report
 * buttons and fills one status label per channel. The two apply buttons set the shared payType
 * field to "1" or "2" and then call triggerReport. triggerReport fetches a token, posts
 * manualReportPay and, once the user confirms the success dialog, requests merchant information
 * again so the labels refresh. Leaving by the back key or the top bar always finishes with
 * RESULT_OK.
 */
package com.code.youpos.ui.activity.mine

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.code.ldposyou.R
import com.code.youpos.R as YouPosR
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.TokenManager

class WxAliPayResultAct : BaseActivity() {
    /**
     * Written by the apply-button listeners just before they call triggerReport, and empty until
     * one of them is clicked; triggerReport copies it at the start of each request.
     */
    var payType: String = "";

    /**
     * However the screen is left, the caller receives RESULT_OK with no result data attached.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            // The back key is consumed on both its down and up events, so the superclass never
            // sees it, and onBackPressed runs only on the up event, so one press finishes the
            // screen once.
            KeyEvent.KEYCODE_BACK -> {
                if (event.action == KeyEvent.ACTION_UP) onBackPressed()
                return true
            }

        }

        // Every key other than back falls through to the default dispatch unchanged.
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_c1wxalipay_result);
        // The top bar's own back control goes through the same path as the hardware back key.
        findViewById<TopView>(YouPosR.id.top_view).setOnclick {
            onBackPressed()
        }
        // Both apply buttons use a 2,000 ms debounce; the Ali one sends payType "2" and the Wx one
        // "1", the same codes the report buttons pass to ChannelReportActivity.
        findViewById<Button>(YouPosR.id.btn_aliauthlink).let {
            it.setOnClickListener(
                AliAuthClickListener(
                    target = it,
                    debounceMillis = 2_000L,
                    act = this@WxAliPayResultAct
                )
            )
        };
        findViewById<Button>(YouPosR.id.btn_wxauthlink).let {
            it.setOnClickListener(
                WxAuthClickListener(
                    target = it,
                    debounceMillis = 2_000L,
                    act = this@WxAliPayResultAct
                )
            )
        };
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the foreground, for example after ChannelReportActivity closes,
        // so the labels and report buttons are rebuilt from a fresh response.
        loadMerchantInformation();
    }

    fun loadMerchantInformation() {
        // The activity is passed twice: once as the activity whose views the observer updates and
        // once as the Context for CommDataObserver; the returned handle is handed to
        // addDisposable.
        addDisposable(NetWorks.Information(null, MerchantInfoObserver(this, this)));
    }

    /**
     * A nested class, so it can call the private triggerReport through its act reference.
     */
    private class WxAuthClickListener(
        private val target: View,
        private val debounceMillis: Long,
        private val act: WxAliPayResultAct
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // A click passes when more than debounceMillis have passed since the time ClickUtils
            // holds for this view, or always if the view is Checkable; with a stored time of
            // 10,000 and a 2,000 debounce, a click at 11,500 is dropped and one at 12,001 passes.
            val now = System.currentTimeMillis();
            // Ignore repeated clicks within debounceMillis
            if ((now - ClickUtils.getClickTime(target) > debounceMillis) || (target is Checkable)) {
                // The time is stored before the asynchronous request starts, so a second tap
                // within 2,000 ms is dropped even while the first token request is still running.
                ClickUtils.setClickTime(target, now);

                // Must be written before triggerReport, because triggerReport reads the field
                // rather than taking a parameter.
                act.payType = "1";
                act.triggerReport();
            }
        }
    }

    private class AliAuthClickListener(
        private val target: View,
        private val debounceMillis: Long,
        private val act: WxAliPayResultAct
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val now = System.currentTimeMillis();
            // Ignore repeated clicks within debounceMillis
            if ((now - ClickUtils.getClickTime(target) > debounceMillis) || (target is Checkable)) {
                ClickUtils.setClickTime(target, now);

                // Same flow as WxAuthClickListener, differing only in the code "2".
                act.payType = "2";
                act.triggerReport();
            }
        }
    }

    /**
     * Two asynchronous steps in order: a token is requested from TokenManager with the code "78",
     * and only its success starts the manualReportPay call carrying that token and the payType
     * copied below.
     */
    private fun triggerReport() {
        val payType = payType
        TokenManager.getInstance().getToken(
            this, "78", object : ResultCallback {
                override fun onSuccess(tokenData: Any?) {
                    // The cast throws ClassCastException if the callback delivers anything other
                    // than a Token.
                    val token = tokenData as Token

                    // payType was read when this report was triggered, so a later click on the
                    // other button does not change it.
                    addDisposable(
                        NetWorks.manualReportPay(
                            mapOf(
                                "payType" to payType,
                                "token" to token.token
                            ), object : CommDataObserver<CommonData>(this@WxAliPayResultAct) {
                                // Confirming the dialog ("Notice", "Application submitted", "OK")
                                // re-requests merchant information, so the labels are rebuilt
                                // without waiting for the next onResume.
                                override fun onSuccess(data: CommonData) {
                                    DialogUtils.showTipDialog(
                                        context, "提示", "申请提交成功", "确定",
                                        ContextCompat.getColor(
                                            ChanJetApplication.getInstance(),
                                            R.color.c_000000
                                        ), null, object : ConfirmDialog.ActionDialogListener {
                                            override fun onClick() {
                                                loadMerchantInformation()
                                            }
                                        }
                                    )
                                }
                            }
                        )
                    );
                }

                override fun onFailure(isCustom: Boolean, errMsg: String) {
                    // Only delegates to the default implementation from ResultCallback; no extra
                    // handling happens here.
                    super.onFailure(isCustom, errMsg);
                }
            }
        );
    }

    /**
     * Keeps the activity to look up its views, and its two nested listeners reach the activity
     * through this reference to start ChannelReportActivity.
     */
    private class MerchantInfoObserver(
        private val activity: WxAliPayResultAct,
        context: Context
    ) : CommDataObserver<MerchantInformation>(context) {
        private class AliReportClickListener(
            private val target: View,
            private val debounceMillis: Long,
            private val observer: MerchantInfoObserver
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                val now = System.currentTimeMillis();
                // Ignore repeated clicks within debounceMillis
                if ((now - ClickUtils.getClickTime(target) > debounceMillis) || (target is Checkable)) {
                    ClickUtils.setClickTime(target, now);

                    // Opens ChannelReportActivity with payType "2", the same code the Ali apply
                    // button sends.
                    observer.activity.startActivity(
                        Intent(observer.activity, ChannelReportActivity::class.java)
                            .putExtra("payType", "2")
                    )
                }
            }
        }

        private class WxReportClickListener(
            private val target: View,
            private val debounceMillis: Long,
            private val observer: MerchantInfoObserver
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                val now = System.currentTimeMillis();
                // Ignore repeated clicks within debounceMillis
                if ((now - ClickUtils.getClickTime(target) > debounceMillis) || (target is Checkable)) {
                    ClickUtils.setClickTime(target, now);

                    // Opens ChannelReportActivity with payType "1", the same code the Wx apply
                    // button sends.
                    observer.activity.startActivity(
                        Intent(observer.activity, ChannelReportActivity::class.java)
                            .putExtra("payType", "1")
                    )
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onSuccess(data: MerchantInformation) {
            // Overwrites the shared merchant record on every successful load, where code outside
            // this class can read it.
            AppConfig.merchantInformation = data;
            // Both report buttons are made visible first and only an "N" status below hides one
            // again; since this runs on each load, a button hidden earlier reappears once its
            // channel leaves "N".
            activity.findViewById<Button>(YouPosR.id.btn_aliauthReport).visibility = View.VISIBLE;
            activity.findViewById<Button>(YouPosR.id.btn_wxauthReport).visibility = View.VISIBLE;

            // setOnClickListener replaces any listener set by an earlier load, so each button
            // keeps exactly one listener however often this runs.
            activity.findViewById<Button>(YouPosR.id.btn_aliauthReport).let {
                it.setOnClickListener(
                    AliReportClickListener(
                        target = it,
                        debounceMillis = 2_000L,
                        observer = this@MerchantInfoObserver
                    )
                )
            };
            activity.findViewById<Button>(YouPosR.id.btn_wxauthReport).let {
                it.setOnClickListener(
                    WxReportClickListener(
                        target = it,
                        debounceMillis = 2_000L,
                        observer = this@MerchantInfoObserver
                    )
                )
            };

            // Handled statuses are "N" (awaiting activation), "0" (application submitted), "1"
            // (opened) and "2" (failed); any other value matches no branch, leaving the label text
            // and color from the previous load or the layout and the report button visible.
            when (data.getAlipayStatus()) {
                "N" -> {
                    activity.findViewById<Button>(YouPosR.id.btn_aliauthReport).visibility = View.GONE;
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).text = "待开通";
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_222222
                        )
                    )
                }
                "0" -> {
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).text =
                        "开通申请已提交，请耐心等待~"
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_606060
                        )
                    )
                }
                "1" -> {
                    // When opened, the label depends on authorization: status 0 with a non-blank
                    // link gives "opened, awaiting authorization", status 0 with a null or blank
                    // link such as "  " gives plain "opened", and any nonzero status gives
                    // "opened, authorized".
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).text =
                        if (data.getAlipayChannelAuthStatus() == 0) {
                            if (data.getAlipayChannelAuthLink()
                                    .isNullOrBlank().not()
                            ) "开通成功,待授权"
                            else "开通成功"
                        } else "开通成功,已授权"

                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_C9A063
                        )
                    );
                }

                "2" -> {
                    // The failure label puts the server's remark on a second line after "Opening
                    // failed, reason:".
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).text = "开通失败\n原因：" +
                            "${data.getAlipayRemark()}"

                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiali).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_C9A063
                        )
                    )
                }
            }

            // Mirrors the Alipay block, using the wx getters, the tv_header_tishiwx label and
            // btn_wxauthReport.
            when (data.getWechatPayStatus()) {
                "N" -> {
                    activity.findViewById<Button>(YouPosR.id.btn_wxauthReport).visibility = View.GONE;
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).text = "待开通"
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_222222
                        )
                    );
                }
                "0" -> {
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).text =
                        "开通申请已提交，请耐心等待~"
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_606060
                        )
                    )
                }
                "1" -> {
                    // Same three-way choice as for Alipay, driven by getWxChannelAuthStatus and
                    // getWxChannelAuthLink.
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).text =
                        if (data.getWxChannelAuthStatus() == 0) {
                            if (data.getWxChannelAuthLink()
                                    .isNullOrBlank().not()
                            ) "开通成功,待授权"
                            else "开通成功"
                        } else "开通成功,已授权"

                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_C9A063
                        )
                    )
                }
                "2" -> {
                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).text =
                        "开通失败\n原因：" + "${data.getWxRemark()}"

                    activity.findViewById<TextView>(YouPosR.id.tv_header_tishiwx).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.c_C9A063
                        )
                    )
                }
            }
        }
    }
}
