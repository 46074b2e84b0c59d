/*
 * Binds withdrawal remittance records into recycler rows showing time, bank with account tail,
 * amount and status text. Spans turn the account tail grey and resize the currency character.
 * Tapping a row opens WithdrawDetailsCodeActivity with the record attached as an extra.
 */
package com.code.youpos.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.style.AbsoluteSizeSpan
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.code.youpos.R
import com.code.youpos.util.SpanHelper
import com.code.youpos.util.StringUtils
import com.code.youpos.common.bean.RemitFlowList
import com.code.youpos.common.recycler.BaseRecyclerViewAdapter
import com.code.youpos.ui.activity.withdraw.WithdrawDetailsCodeActivity

//提现列表
class WithdrawDetailsAdapter(
    context: Context
) : BaseRecyclerViewAdapter<RemitFlowList, BaseRecyclerViewAdapter.ViewHolder>(context) {


    override fun getLayoutId(): Int {
        return com.code.ldposyou.R.layout.item_withdraw_details
    }

    @SuppressLint("SetTextI18n")
    override fun onBindItem(viewHolder: ViewHolder, item: RemitFlowList, position: Int) {
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.time_).text =
            StringUtils.formatTime(item.createTime, "yyyy-MM-dd HH:mm:ss")
        // Shows the bank name followed by the last four characters of the masked account, e.g.
        // "ABC(尾号1234)".
        itemView.findViewById<TextView>(R.id.type_).text =
            "${item.bankName}(尾号${item.bankAccountNoMask.substring(
                item.bankAccountNoMask.length - 4,
                item.bankAccountNoMask.length
            )})"
        // Colours from the end of bankName to the end of the text, so only the tail turns grey;
        // for "ABC(尾号1234)" the span covers characters 3 to 11.
        SpanHelper.setColorSpan(
            itemView.context,
            itemView.findViewById<TextView>(R.id.type_),
            item.bankName.length,
            itemView.findViewById<TextView>(R.id.type_).text.length,
            ContextCompat.getColor(itemView.context, com.code.ldposyou.R.color.c_666666)
        )
        itemView.findViewById<TextView>(R.id.mon_).text =
            "${item.amount}元"
        // Sizes only the final character, the 元 suffix, to 18dp; for "100.00元" (length 7) the span
        // covers 6 to 7.
        SpanHelper.setSpan(
            itemView.findViewById<TextView>(R.id.mon_),
            itemView.findViewById<TextView>(R.id.mon_).length() - 1,
            itemView.findViewById<TextView>(R.id.mon_).length(),
            AbsoluteSizeSpan(18, true)
        )
        // Status codes 1, 2 and 3 map to success, in progress and failure; any other string shows
        // "--".
        itemView.findViewById<TextView>(R.id.status_).text =
            toStatusText(item.remitStatus.toString())
        itemView.findViewById<RelativeLayout>(R.id.ll).setOnClickListener {
            // The receiving screen reads the record back under the "transInfo" key.
            context.startActivity(Intent(context, WithdrawDetailsCodeActivity::class.java).putExtra("transInfo", item))
        }


    }
    private fun toStatusText(
        remitStatus: String?,
    ): String? {
        return when (remitStatus) {
            "1" -> "提现成功"
            "2" -> "提现中"
            "3" -> "提现失败"
            else -> {
                "--"
            }

        }

    }
}
