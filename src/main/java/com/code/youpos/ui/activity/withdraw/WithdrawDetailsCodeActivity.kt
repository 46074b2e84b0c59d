/*
 * Shows one withdrawal record passed in the intent under "transInfo" and lets the user retry a
 * failed one. init reads the record, wires the back control and a debounced retry button, then
 * bindDetails fills each field, falling back to "--" or "0.00元" on empty values. getStatusText
 * both returns the status label and sets the retry button's visibility, so it needs the layout
 * already set. A retry sends the record's reqFlowNo to the remit batch query and, on success,
 * opens the result screen and closes this one.
 */
package com.code.youpos.ui.activity.withdraw

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.RemitFlowList
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TopView

class WithdrawDetailsCodeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until init reads the extra; if the extra is missing, only a toast is shown and the
     * fields keep their layout defaults.
     */
    private var remitFlow: RemitFlowList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_details_code)
        init()
    }

    private fun init() {
        remitFlow = intent.getSerializableExtra("transInfo") as RemitFlowList?
        findViewById<TopView>(R.id.top_view).setOnclick(this)
        val btnReWithdraw: Button = findViewById(R.id.btnReWithdraw)
        // Ignore repeated taps within 2 seconds
        btnReWithdraw.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap passes only when more than 2000 ms have gone since the last recorded one; e.g.
            // last tap at 10000 and a new tap at 11500 gives 1500, so it is ignored.
            if (currentTimeMillis - ClickUtils.getClickTime(btnReWithdraw) > 2000L || btnReWithdraw is Checkable) {
                // The time is stored only for accepted taps, so the window counts from the last
                // tap that actually ran the query.
                ClickUtils.setClickTime(btnReWithdraw, currentTimeMillis)
                queryRemitBatch()
            }
        }
        
        if (remitFlow != null) {
            bindDetails()
        } else {
            showToast("请重新进入...")
        }
    }
    
    private fun bindDetails() {
        // Only called when remitFlow is non-null; the early return narrows the type for the reads
        // below.
        val flow = remitFlow ?: return
        
        findViewById<TextView>(R.id.tv_accountname).text = if (StringUtils.isEmpty(flow.bankAccountName)) "--" else flow.bankAccountName
        // Trimmed before the check, so a name of only spaces shows "--".
        findViewById<TextView>(R.id.tv_bankname).text = if (StringUtils.isEmpty(flow.bankName.trim())) "--" else flow.bankName.trim()
        findViewById<TextView>(R.id.tv_bankno).text = if (StringUtils.isEmpty(flow.bankAccountNoMask.trim())) "--" else flow.bankAccountNoMask.trim()
        findViewById<TextView>(R.id.tv_accountType).text = getAccountTypeText(flow.bankAccountType)
        // A non-empty amount is trimmed and gets the unit, e.g. " 12.50" becomes "12.50元".
        findViewById<TextView>(R.id.qingsuan_jine).text = if (StringUtils.isEmpty(flow.amount)) "0.00元" else "${flow.amount.trim()}元"
        findViewById<TextView>(R.id.daozhang_jine).text = if (StringUtils.isEmpty(flow.receiveAmount.trim())) "0.00元" else "${flow.receiveAmount.trim()}元"
        findViewById<TextView>(R.id.jiaoyi_time).text = StringUtils.formatTime(flow.createTime, "yyyy-MM-dd HH:mm:ss")
        
        // The reason label is filled only when a failure reason exists; the status text is set in
        // both branches.
        if (!flow.withdrawFailedReason.isNullOrEmpty()) {
            findViewById<TextView>(R.id.jiaoyi_statu).text = getStatusText(flow.remitStatus, flow.withdrawFailedReason)
            findViewById<TextView>(R.id.jiaoyi_status_reason).text = flow.withdrawFailedReason
        } else {
            findViewById<TextView>(R.id.jiaoyi_statu).text = getStatusText(flow.remitStatus, "")
        }
        
        findViewById<TextView>(R.id.jiesuan_type).text = getBusinessTypeText(flow.businessType)
    }

    private fun getAccountTypeText(type: Int): String {
        return when (type) {
            1 -> "对公"
            2 -> "对私"
            else -> "--"
        }
    }

    private fun getBusinessTypeText(type: Int): String {
        return when (type) {
            1 -> "POS"
            2 -> "二维码"
            9 -> "企业收银"
            else -> "--"
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.back) {
            finish()
        }
    }

    /**
     * The button is hidden first and shown again only for status 3, so after each call its
     * visibility matches the given status.
     */
    private fun getStatusText(remitStatus: Int, reason: String): String {
        val btnReWithdraw: Button = findViewById(R.id.btnReWithdraw)
        btnReWithdraw.visibility = View.GONE
        return when (remitStatus) {
            1 -> "提现成功"
            2 -> "提现中"
            3 -> {
                btnReWithdraw.visibility = View.VISIBLE
                StringUtils.isEmpty(reason)
                "提现失败"
            }
            else -> "--"
        }
    }

    private fun queryRemitBatch() {
        addDisposable(NetWorks.sendQueryForRemitBatchForApp(mapOf("reqFlowNo" to remitFlow?.reqFlowNo), object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(data: CommonData) {
                // Opens the result screen with "timeout" false, then finishes so back does not
                // return to this record.
                startActivity(Intent(this@WithdrawDetailsCodeActivity, WithdrawalsResultActivity::class.java)
                    .putExtra("timeout", false))
                finish()
            }
        }))
    }
}
