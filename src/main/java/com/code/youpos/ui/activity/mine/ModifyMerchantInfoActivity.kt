package com.code.youpos.ui.activity.mine

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DensityUtils
import com.code.youpos.util.StringUtils

/**
 * The merchant's base information, opened from the base-info row of MerchantInfoActivity and from
 * the rejection page (MerchantOVRFailedActivity). Extra "args" is the review state of the last
 * change ("1" passed, "2" rejected, "3" no record) and is shown above the rows, which come from a
 * fresh Information request (also stored in AppConfig.merchantInformation).
 */
class ModifyMerchantInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_merchant_info)
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener { finish() })
        findViewById<TextView>(R.id.merchant_audit_state).text = when (intent.getStringExtra("args")) {
            "1" -> "审核状态：审核通过"
            "2" -> "审核状态：已驳回，请联系客服修改后重新提交"
            "3" -> "审核状态：暂无审核记录"
            else -> "审核状态：待审核"
        }
        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this) {
            override fun onSuccess(info: MerchantInformation?) {
                if (info == null) return
                AppConfig.merchantInformation = info
                showInfo(info)
            }
        }))
    }

    private fun showInfo(info: MerchantInformation) {
        val rows = findViewById<LinearLayout>(R.id.merchant_info_rows)
        rows.removeAllViews()
        addRow(rows, "商户名称", info.merchName)
        addRow(rows, "商户编号", info.merchId)
        addRow(rows, "法人姓名", info.legalName)
        addRow(rows, "手机号", StringUtils.maskAccount(info.mobile))
        addRow(rows, "经营类目", info.mccName)
        addRow(rows, "经营地址", info.merchAddr)
        addRow(rows, "营业执照号", info.licenseNo)
    }

    /** One "label  value" row; rows without a value are left out. */
    private fun addRow(rows: LinearLayout, label: String, value: String?) {
        if (StringUtils.isEmpty(value)) return
        val row = TextView(this)
        val padding = DensityUtils.dpToPx(this, 16f)
        row.setPadding(padding, padding / 2 + padding / 4, padding, padding / 2 + padding / 4)
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        row.setTextColor(0xFF222222.toInt())
        row.text = "$label：$value"
        rows.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}
