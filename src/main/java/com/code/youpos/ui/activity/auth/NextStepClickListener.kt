/*
 * Handles the next-step button on the merchant type screen, ignoring repeat clicks within
 * delayMillis and branching on SelectMerTypeAct's current selection. Both branches pass the mobile
 * and isAllowComparison values from AppConfig.merchantInformation, which SelectMerTypeAct reloads
 * on each resume; the enterprise branch goes through a confirm dialog first.
 */
package com.code.youpos.ui.activity.auth

import android.content.Intent
import android.view.View
import android.widget.Checkable

import com.code.youpos.ui.activity.auth.c1.C1AuthIdentityAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseInfoAuthAct
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.AppConfig
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils

class NextStepClickListener(
    private val view: View,
    private val delayMillis: Long,
    private val act: SelectMerTypeAct
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // The last click time is kept per view by ClickUtils; with delayMillis 2000 and a prior
        // click at 1000, a click at 2500 gives 1500 and is ignored. Checkable views skip this
        // check.
        if (currentTime - ClickUtils.getClickTime(view) > delayMillis || view is Checkable) {
            ClickUtils.setClickTime(view, currentTime)

            if (act.isPersonalSelected()) {
                // 个人商户，跳转到身份证认证
                val intent = Intent(act, C1AuthIdentityAct::class.java)
                    .putExtra(
                        "mobile",
                        AppConfig.merchantInformation.mobile
                    )
                    .putExtra(
                        "isAllowComparison",
                        AppConfig.merchantInformation.isAllowComparison == "1"
                    )
                // isAllowComparison is sent as a boolean, true only when the stored string is
                // exactly "1".
                act.startActivity(intent)
            } else {
                // 企业商户，显示提示对话框
                DialogUtils.showConfirmDialog(
                    act,
                    "温馨提示",
                    "个体或企业商户入网，需提前准备营业执照原件、开户许可证、经营者身份证原件（若非经营者本人申请，还需准备被授权人身份证原件）",
                    "取消",
                    "确定",
                    object :
                        ConfirmDialog.ActionDialogListener {
                        // Runs on the confirm button; the enterprise screen gets the same extras
                        // as the personal one.
                        override fun onClick() {
                            // 企业商户，跳转到企业信息认证
                            val intent = Intent(act, EnterPriseInfoAuthAct::class.java)
                                .putExtra(
                                    "mobile",
                                    AppConfig.merchantInformation.mobile
                                )
                                .putExtra(
                                    "isAllowComparison",
                                    AppConfig.merchantInformation.isAllowComparison == "1"
                                )
                            act.startActivity(intent)
                        }
                    })
            }
        }
    }
}
