/*
 * Displays the outcome of a report-status query and offers the matching follow-up action. Every
 * onResume calls queryCupsReport, so the screen refreshes after the user returns from the
 * re-report or name-edit screens. When the status is "1", CupsReportObserver shows success and
 * starts two more requests: the bind-state query fills tv_msg_content and groupBindStatus, and the
 * name-switch query decides whether btn_top offers name editing. When the status is "2", it shows
 * the failure reason and btn_top opens C1UnionReportAct. The btn_top text, visibility and click
 * listener are written by both observers, so the last branch to run decides them.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Checkable
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.ViewVisibilityHelper
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.UnionNameStatus
import com.code.youpos.common.bean.UnionReportStatus
import com.code.youpos.common.bean.UnionTerminalBindStatus
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import kotlinx.android.synthetic.main.activity_c1_unionreport_result.*

class C1UnionReportResultAct : BaseActivity() {

    private fun queryCupsReport() {
        addDisposable(NetWorks.cupsReportQuery(mapOf<String, String>(), CupsReportObserver(this)))
    }

    private fun queryUnionNameSwitch() {
        addDisposable(NetWorks.queryUnionNameSwitch(mapOf<String, String>(), NameSwitchObserver(this)))

    }

    private fun queryBindState() {
        addDisposable(
            NetWorks.queryXwBindState(mapOf<String, String>(), object : CommDataObserver<UnionTerminalBindStatus>(this) {
                override fun onSuccess(status: UnionTerminalBindStatus) {
                    // Only "1" and "0" change the UI; any other value leaves the views as they
                    // were.
                    when (status.bindState) {
                        "1" -> {

                            tv_msg_content.text = "绑定成功"
                            tv_msg_content.setTextColor(ContextCompat.getColor(this@C1UnionReportResultAct, R.color.c_000000))

                            // Success hides groupBindStatus, while "0" shows it together with the
                            // posMsg text.
                            ViewVisibilityHelper.setVisible(false,groupBindStatus)
                        }
                        "0" -> {
                            ViewVisibilityHelper.setVisible(true,groupBindStatus)
                            tv_msg_content.text = "未绑定成功"
                            tv_msg_content.setTextColor(ContextCompat.getColor(this@C1UnionReportResultAct, R.color.c_C30D23))
                            tv_msg_content2.text = status.posMsg
                        }
                        else -> {

                        }
                    }
                }
            })
        )

    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c1_unionreport_result)

    }

    override fun onResume() {
        super.onResume()
        // Querying here instead of in onCreate reloads the status each time the screen comes back
        // to the foreground.
        queryCupsReport()
    }

    // It is an inner class so it can reach the activity's views directly.
    inner class CupsReportObserver(context: Context) : CommDataObserver<UnionReportStatus>(context) {
        override fun onSuccess(status: UnionReportStatus) {
            when (status.cupsFlagU) {
                "1" -> {   //success
                    // The bind query is issued before the views update, and its response may
                    // arrive before or after the name-switch response; the two touch different
                    // views.
                    queryBindState()
                    iv_img.setImageResource(R.mipmap.icon_auth_result_success)
                    tv_header_tishi.text = "银联小微商户已报备成功"
                    tv_smalltext.text = ""
                    ViewVisibilityHelper.setVisible(true,msg_content)
                    // btn_top starts hidden here, and NameSwitchObserver shows it again only for
                    // switchStatus "1".
                    ViewVisibilityHelper.setVisible(false,btn_top)
                    queryUnionNameSwitch()
                }

                "2" -> {
                    iv_img.setImageResource(R.mipmap.icon_auth_result_failed)
                    // The retry button and the failure-reason text are shown together.
                    ViewVisibilityHelper.setVisible(true,btn_top,tv_smalltext)
                    tv_header_tishi.text = "银联报备失败，请更新信息后重新报备"
                    tv_smalltext.text = "不通过原因：" + status.cupsFailReason
                    tv_smalltext.setTextColor(ContextCompat.getColor(this@C1UnionReportResultAct, R.color.c_C30D23))
                    btn_top.text = "重新报备"
                    // Setting a listener replaces the earlier one, so in this state btn_top opens
                    // the report screen.
                    btn_top.setOnClickListener {
                        val time = System.currentTimeMillis()
                        // This uses the same 2000 ms click debounce as the other buttons.
                        if (time - ClickUtils.getClickTime(
                                btn_top
                            ) > 2000 || btn_top is Checkable
                        ) {
                            ClickUtils.setClickTime(btn_top, time)
                        } else {
                            return@setOnClickListener
                        }

                        openActivity(C1UnionReportAct::class.java)
                    }

                }
                else -> {

                }

            }

        }

    }

    inner class NameSwitchObserver(context: Context) : CommDataObserver<UnionNameStatus>(context) {
        override fun onSuccess(status: UnionNameStatus) {
            // "0" hides btn_top; other values keep the hidden state set by CupsReportObserver.
            when (status.switchStatus) {
                "1" -> {
                    ViewVisibilityHelper.setVisible(true,btn_top)
                    btn_top.text = "修改经营名称"
                    // This listener replaces any earlier one, so btn_top now opens C1UnionNameAct.
                    btn_top.setOnClickListener {
                        val time = System.currentTimeMillis()
                        if (time - ClickUtils.getClickTime(
                                btn_top
                            ) > 2000 || btn_top is Checkable
                        ) {
                            ClickUtils.setClickTime(btn_top, time)
                        } else {
                            return@setOnClickListener
                        }

                        openActivity(C1UnionNameAct::class.java)
                    }
                }
                "0" -> {
                  ViewVisibilityHelper.setVisible(false,btn_top)
                }
                else -> {

                }
            }
        }

    }


}
