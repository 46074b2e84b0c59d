/*
 * Shows a read-only summary of the merchant's audited enterprise data. onCreate fetches the data
 * with merchAudSearchType "0" and fills the text fields, and Next opens EnterPriseOpenAccAct
 * without finishing this screen.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.DatePickerHelper

class EnterPrisePcInputInfoAct : BaseActivity() {


    fun loadMerchantInfo(){
        val params = hashMapOf<String, Any>("merchAudSearchType" to "0")
        addDisposable(NetWorks.getMerchAudInfo(params,object :
            CommDataObserver<EnterPriseNet>(this) {
            override fun onSuccess(data: EnterPriseNet?) {
                // A null response leaves every field as the layout defines it.
                data?.let {
                    findViewById<TextView>(R.id.door_name).text = data.merchName
                    findViewById<TextView>(R.id.code).text = data.licenseNo
                    findViewById<TextView>(R.id.legalname).text = data.legalName
                    findViewById<TextView>(R.id.legalidno).text = data.legalCertNo
                    // Hyphens are removed from both dates, so a value in the form yyyy-MM-dd
                    // becomes yyyyMMdd, and the end date then passes through formatEndDate.
                    val startDate = data.licenseStartTime?.replace("-", "")
                    val endDate = DatePickerHelper.formatEndDate(data.licenseEndTime?.replace("-", ""))
                    findViewById<TextView>(R.id.businesstime).text = "$startDate ~ $endDate"
                    findViewById<TextView>(R.id.businessScope).text = data.mccName
                    findViewById<TextView>(R.id.merchantBusinessAddress).text = data.licenseAddr
                    // An accountType of "G" always shows public settlement, whatever
                    // legalSettlement is. Otherwise, legalSettlement "1" shows legal-person
                    // private settlement, and any other value shows authorised-person private
                    // settlement.
                    findViewById<TextView>(R.id.counttype).text = if (data.accountType == "G") "对公结算" else if (data.legalSettlement == "1") "对私法人结算" else "对私授权人结算"
                    findViewById<TextView>(R.id.countname).text = data.accountName
                    findViewById<TextView>(R.id.countbankno).text = data.accountId
                    findViewById<TextView>(R.id.countbankname).text = data.typeName
                    findViewById<TextView>(R.id.countsubbank).text = data.bankName
                }
            }
        }))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_enterprise_upgrade_pc)
        findViewById<TopView>(R.id.top_view).setOnclick(object :  View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The listener is given the same button and 2000 ms.
        findViewById<Button>(R.id.btn_next).setOnClickListener(NextClickListener(findViewById<Button>(R.id.btn_next),2000,this))
        loadMerchantInfo()
    }

    private inner class NextClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            // This screen stays on the stack, so going back from the account-opening form returns
            // here.
            startActivity(Intent(this@EnterPrisePcInputInfoAct, EnterPriseOpenAccAct::class.java))
        }
    }
}
