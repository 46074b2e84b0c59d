/*
 * Shows the merchant's default POS settlement card and the state of any pending settlement change,
 * and sends the change button to one of two change screens. Each onResume fires two independent
 * requests. loadAuditStatus rewrites the button and status text from the audit result. The bank
 * card query picks the card flagged isDefaultPosSettle and fills the card views. onCreate only
 * inflates the layout and wires the button, so both requests rerun whenever the screen comes back
 * to the foreground.
 */
package com.code.youpos.ui.activity.mine

import android.content.Intent
import android.os.Bundle

import com.code.ldposyou.R
import com.code.youpos.util.BankIconUtil
import com.code.youpos.util.StringUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantBaseInfoStatus
import com.code.youpos.common.bean.QueryBankCard
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.auth.enterprise.ChangeEnterPriseSettleAct
import kotlinx.android.synthetic.main.activity_sk_card_manage.*

class SkCardManageAct : BaseActivity() {
    // Holds the default settlement card from the latest query; it is null while a non-empty
    // response contains no card whose isDefaultPosSettle is 1.
    private var bankCard:QueryBankCard?=null

    private fun loadAuditStatus(){
        addDisposable(
            NetWorks.AuditStatusAccountQuery(null,
                object : CommDataObserver<MerchantBaseInfoStatus>(this@SkCardManageAct,false) {
                override fun onSuccess(data: MerchantBaseInfoStatus?) {
                    if(data==null)return
                    // Only codes "0" and "2" change the views; "1", "3" and any other value leave
                    // the layout as inflated, to which an earlier answer's changes are reset here.
                    change.text="变更结算卡"
                    tv_status.text=""
                    change.isEnabled=true
                    when(data.auditOperation){
                        "0"->{
                            change.text="审核中"
                            tv_status.text="结算信息变更审核中，预计1-5分钟完成审核"
                            // The button is disabled only for code "0", so no new change can be
                            // started while that code is reported.
                            change.isEnabled=false
                        }

                        "1"->{
                        }
                        "2"->{
                            change.text="审核未通过"
                            // auditOpinion is appended to the status text, and the button stays
                            // enabled so a new change can be started.
                            tv_status.text="结算卡变更失败，失败原因是："+data.auditOpinion
                        }
                        "3"->{
                        }
                    }
                }

            })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sk_card_manage)

        change.setOnClickListener {
            // A gradeMerchLevel of "3" opens ChangeDebitCardActivity; any other value opens
            // ChangeEnterPriseSettleAct.
            if(AppConfig.merchantInformation.gradeMerchLevel.equals("3")){
                startActivity(Intent(this@SkCardManageAct,ChangeDebitCardActivity::class.java))
            }else{
                startActivity(Intent(this@SkCardManageAct,ChangeEnterPriseSettleAct::class.java))
            }

        }
    }

    override fun onResume() {
        super.onResume()
        loadAuditStatus()
        addDisposable(
            NetWorks.QueryBankCard(null,object : CommDataObserver<QueryBankCard>(this@SkCardManageAct) {
                override fun onSuccess(response: List<QueryBankCard>?) {
                    // A null or empty response leaves every card view untouched.
                    if(response!=null&&response.size>0){
                        bankCard=null
                        for(item in response){
                            // If several cards carry the flag, the last one in the list wins.
                            if(item!=null&&item.isDefaultPosSettle==1){
                                bankCard=item
                            }

                        }
                        iv_bank.setImageResource(BankIconUtil.getBankIcon(bankCard?.bankName))

                        // The substring below throws for an account number shorter than four
                        // characters, including the empty fallback when no default card exists
                        // (for example "12" gives a start of -2). The catch only logs it, so the
                        // name, icon and holder set above stay and bank_card keeps its old text.
                        try {
                            val bankAccountNo=bankCard?.bankAccountNo?:""
                            bank_name.text= bankCard?.bankName?:""
                            // A bankAccountType of 1 selects the public icon and shows the account
                            // name in full; every other type uses the personal icon and a masked
                            // name.
                            bankType.setImageResource(if(bankCard?.bankAccountType==1) R.mipmap.icon_sdcard_public else R.mipmap.icon_sdcard_personal)
                            real_name.text= if(bankCard?.bankAccountType==1){
                                bankCard?.bankAccountName
                            }else{
                                StringUtils.maskName(bankCard?.bankAccountName)
                            }
                            // only the last four digits of the account number are shown
                            bank_card.text="**** **** **** "+bankAccountNo.substring(bankAccountNo.length-4)

                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                }
            }))


    }

}
