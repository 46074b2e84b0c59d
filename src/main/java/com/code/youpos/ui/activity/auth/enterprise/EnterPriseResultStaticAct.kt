/*
 * Shows a static result page for enterprise verification. onResume picks the image, texts and
 * button behaviour from the "submittype" intent extra (1 or 2), and reads the "isLogin" flag from
 * the same intent. Any other value leaves the layout as it is and sets no button listener. The
 * back key, the top bar click and the button all go through onBackPressed. For a logged-in caller
 * it finishes with RESULT_OK; otherwise it only shows a confirm dialog that can open the login
 * screen.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.code.ldposyou.R
import com.code.youpos.util.DialogUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.activity_enterprise_result.*

/**
 * @Description: 企业认证结果
 */
class EnterPriseResultStaticAct : BaseActivity() {
    private var submitType = 0
    private var isLogin = false

    // Both the down and up events of the back key are consumed, but only ACTION_UP calls
    // onBackPressed, so one press runs it once rather than twice; all other keys use the default
    // dispatch.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    // Only the confirm action is given a listener, which opens LoginAndRegActivity and leaves this
    // activity open beneath it.
    fun showLoginPrompt() {
        DialogUtils.showConfirmDialog(this, "温馨提示", getString(R.string.enterprise_tologin), "取消", "确定", object : ConfirmDialog.ActionDialogListener {
            override fun onClick() {
                openActivity(LoginAndRegActivity::class.java)
            }
        })
    }

    // The default back behaviour is replaced: when isLogin is false, pressing back never closes
    // the page and only shows the login prompt again.
    override fun onBackPressed() {
        if (isLogin) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showLoginPrompt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_result)
        PermissionsChecker(this)
        top_view.setOnclick(View.OnClickListener { onBackPressed() })
    }

    override fun onResume() {
        super.onResume()
        // Missing extras fall back to 0 and false, so with no "submittype" neither case below
        // runs.
        submitType = intent.getIntExtra("submittype", 0)
        isLogin = intent.getBooleanExtra("isLogin", false)
        when (submitType) {
            1 -> {
                iv_img.setImageResource(R.mipmap.icon_auth_result_ing)
                tv_header_tishi.text = getString(R.string.enterprise_result_5)
                tv_smalltext.text = getString(R.string.enterprise_result_6)
                btn_top.text = getString(R.string.enterprise_result_iknown)
                // 2 秒内重复点击无效
                btn_top.setOnClickListener(object : View.OnClickListener {
                    // Because this starts at 0, the first click always passes. Example: clicks at
                    // 10000 ms and 11500 ms differ by 1500, so the second is ignored; a click at
                    // 12100 ms is 2100 after the last accepted one and passes.
                    private var lastClickTime = 0L
                    override fun onClick(v: View?) {
                        val now = System.currentTimeMillis()
                        if (now - lastClickTime >= 2000L) {
                            lastClickTime = now
                            onBackPressed()
                        }
                    }
                })
            }
            // This branch matches case 1 except for the header and small text strings.
            2 -> {
                iv_img.setImageResource(R.mipmap.icon_auth_result_ing)
                tv_header_tishi.text = getString(R.string.enterprise_result_normal1)
                tv_smalltext.text = getString(R.string.enterprise_result_normal2)
                btn_top.text = getString(R.string.enterprise_result_iknown)

                // 2 秒内重复点击无效
                btn_top.setOnClickListener(object : View.OnClickListener {
                    private var lastClickTime = 0L
                    override fun onClick(v: View?) {
                        val now = System.currentTimeMillis()
                        if (now - lastClickTime >= 2000L) {
                            lastClickTime = now
                            onBackPressed()
                        }
                    }
                })
            }
        }
    }
}
