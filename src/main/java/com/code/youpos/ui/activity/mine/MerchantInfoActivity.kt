/*
 * Shows the review state of the merchant's base information and account information, and routes
 * taps on each row according to that state. Every onResume re-sends both status queries, and each
 * response sets a status label and installs a click listener on its row. For base info, states 1,
 * 2 and 3 also post message 1 to handler, whose callback runs handleAuditStatus to send a
 * follow-up query chosen by the state. That callback reads baseInfoStatus, so the response stores
 * it before the message is posted.
 */
package com.code.youpos.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchantBaseInfoStatus
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.MessageHandler
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.ToastUtil

class MerchantInfoActivity : BaseActivity() {
    /**
     * Last base-info review response, read later by the handler callback; while it is null,
     * handleAuditStatus sends nothing.
     */
    private var baseInfoStatus : MerchantBaseInfoStatus? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_info)
        findViewById<RelativeLayout>(R.id.rl_fee_info).setOnClickListener {
            startActivity(Intent(this, FeeDetailsActivity::class.java))
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        // Runs on every resume before the queries are sent, ahead of any follow-up observer that
        // saves or resets the same "MerchantInfoABC" key.
        ChanJetApplication.storage.putObject("MerchantInfoABC",null)

        findViewById<TopView>(R.id.status_bar).setOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        addDisposable(NetWorks.AuditStatusInfoQuery(null, object : CommDataObserver<MerchantBaseInfoStatus>(this) {
            override fun onSuccess(status: MerchantBaseInfoStatus?) {
                baseInfoStatus = status
                // auditOperation picks the row behaviour: 0 shows a please-wait toast, 1 and 3 go
                // through bindStatusClick, and 2 opens MerchantOVRFailedActivity with
                // auditOpinion. Any other value, or a null status, leaves the label and listener
                // unchanged.
                when(baseInfoStatus?.auditOperation){
                    "0" ->{
                        findViewById<TextView>(R.id.verifyStatus).text = "待审核"
                        findViewById<RelativeLayout>(R.id.rl_base_info).setOnClickListener(
                            object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                ToastUtil.show(this@MerchantInfoActivity,getString(R.string.data_in_verify_please_be_patient))
                            }
                        })
                    }
                    "1"->{
                        findViewById<TextView>(R.id.verifyStatus).text = "审核通过"
                        // The !! cannot fail here, because matching "1" needs a non-null
                        // auditOperation and therefore a non-null baseInfoStatus.
                        bindStatusClick(findViewById<TextView>(R.id.verifyStatus),baseInfoStatus!!)
                    }
                    "2"->{
                        findViewById<TextView>(R.id.verifyStatus).text = "已驳回"
                        // The rejected state posts message 1 itself, because bindStatusClick,
                        // which posts it for states 1 and 3, is not called on this branch.
                        handler.sendEmpty(1)
                        findViewById<RelativeLayout>(R.id.rl_base_info).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // flag is 2 for the base-info row and 3 for the account row below,
                                // so the same failure screen receives which row was tapped.
                                startActivity(Intent(this@MerchantInfoActivity,MerchantOVRFailedActivity::class.java).putExtra("msg",baseInfoStatus?.auditOpinion).putExtra("flag",2))
                            }
                        })
                    }
                    "3"->{
                        findViewById<TextView>(R.id.verifyStatus).text = "暂无审核记录"
                        bindStatusClick(findViewById<TextView>(R.id.verifyStatus),baseInfoStatus!!)
                    }
                }
            }

            // Only the base-info query overrides onError; the account query keeps
            // CommDataObserver's own handling.
            override fun onError(e: Throwable) {
                ToastUtil.show(this@MerchantInfoActivity,e?.message)
            }
        }))

        // Handles the same four states for the account row, but never posts to handler, so no
        // follow-up query comes from it.
        addDisposable(NetWorks.AuditStatusAccountQuery(null,  object : CommDataObserver<MerchantBaseInfoStatus>(this) {
            override fun onSuccess(status: MerchantBaseInfoStatus?) {
                when(status?.auditOperation){
                    "0" ->{
                        findViewById<TextView>(R.id.accountStatus).text = "待审核"
                        findViewById<RelativeLayout>(R.id.rl_account_info).setOnClickListener(
                            object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    ToastUtil.show(this@MerchantInfoActivity,getString(R.string.data_in_verify_please_be_patient))
                                }
                            })
                    }
                    "1"->{
                        findViewById<TextView>(R.id.accountStatus).text = "审核通过"
                        bindStatusClick(findViewById<TextView>(R.id.accountStatus),status!!)
                    }
                    "2"->{
                        findViewById<TextView>(R.id.accountStatus).text = "已驳回"
                        findViewById<RelativeLayout>(R.id.rl_account_info).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                startActivity(Intent(this@MerchantInfoActivity,MerchantOVRFailedActivity::class.java).putExtra("msg",status?.auditOpinion).putExtra("flag",3))
                            }
                        })
                    }
                    "3"->{
                        findViewById<TextView>(R.id.accountStatus).text = "暂无审核记录"
                        bindStatusClick(findViewById<TextView>(R.id.accountStatus),status!!)
                    }
                }
            }
        }))
    }

    /**
     * Picks the row from the id of the label passed in. The base-info label also posts message 1
     * and opens ModifyMerchantInfoActivity, while the account label opens SkCardManageAct;
     * both pass the state code as "args", and any other view does nothing.
     */
    private fun bindStatusClick(view: TextView, status : MerchantBaseInfoStatus){
        when(view.id){
            R.id.verifyStatus->{
                handler.sendEmpty(1)
                findViewById<RelativeLayout>(R.id.rl_base_info).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        startActivity(Intent(this@MerchantInfoActivity,ModifyMerchantInfoActivity::class.java).putExtra("args",status.auditOperation))
                    }
                })
            }
            R.id.accountStatus->{
                findViewById<RelativeLayout>(R.id.rl_account_info).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        startActivity(Intent(this@MerchantInfoActivity,SkCardManageAct::class.java).putExtra("args",status.auditOperation))
                    }
                })
            }
        }
    }

    /**
     * Message 1 runs handleAuditStatus on the stored baseInfoStatus; returning false reports the
     * message as not consumed, as Handler.Callback defines.
     */
    val handler = MessageHandler(object :Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            when(msg.what){
                1->{
                    handleAuditStatus(baseInfoStatus)
                }
            }
            return false
        }

    })

    /**
     * State 2 sends BaseInforRetQuery, states 1 and 3 send BaseInfoQuery, and state 0 or a null
     * status sends nothing; both queries report to the same observer.
     */
    private fun handleAuditStatus(status: MerchantBaseInfoStatus?) {
        if(status?.auditOperation == "2"){
            addDisposable(NetWorks.BaseInforRetQuery(null, createCommonDataObserver()))
        }else if(status?.auditOperation == "1" || status?.auditOperation == "3"){
            addDisposable(NetWorks.BaseInfoQuery(null,createCommonDataObserver()))
        }

    }

    /**
     * Builds a new observer per query, passing false as CommDataObserver's second argument. Code
     * "00" hands the data to CommonDataTask on a newly started Thread, any other code saves under
     * "MerchantInfoABC", and an error resets that key.
     */
    fun createCommonDataObserver(): CommDataObserver<CommonData> {
        return object : CommDataObserver<CommonData>(this, false) {
            override fun onSuccess(commonData: CommonData) {
                if (commonData.code == "00"){
                    Thread(CommonDataTask(commonData)).start()
                }else{
                    ChanJetApplication.storage.putObject("MerchantInfoABC",null)
                }
            }

            override fun onError(t: Throwable) {
                ChanJetApplication.storage.putObject("MerchantInfoABC",null)
            }
        }
    }
}
