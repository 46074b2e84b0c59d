/*
 * Binds withdrawal records into recycler rows, choosing by transaction code between a bank-card
 * layout and a payment-type layout. onBindItem fills the text views, switches which group of views
 * is visible, and hands the type label and icon to applyTypeIcon. Checkbox clicks go through the
 * ItemChooser given to the constructor, which settles each row's checked state.
 */
package com.code.youpos.ui.adapter

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.util.ViewVisibilityHelper
import com.code.youpos.common.bean.ErWeiList
import com.code.youpos.common.recycler.BaseRecyclerViewAdapter

//提现列表
class WithListAdapter(
    context: Context,
    selectable: Boolean,
    onItemChoose: ItemChooser
) :
    BaseRecyclerViewAdapter<ErWeiList, BaseRecyclerViewAdapter.ViewHolder>(context) {
    /**
     * Called on every checkbox click; its return value, not the click itself, becomes the checkbox
     * state.
     */
    private var itemChooser: ItemChooser = onItemChoose

    fun setSelectable(selectable: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.item_withdraw_list
    }

    override fun onBindItem(viewHolder: ViewHolder, item: ErWeiList, position: Int) {
        val itemView = viewHolder.itemView
        (itemView.findViewById<TextView>(R.id.time)).text = item.transTime
        itemView.findViewById<TextView>(R.id.jiaoyijine).text = "${item.amount}"
        itemView.findViewById<TextView>(R.id.jiesuanjine).text = "${item.settleAmount}"
        itemView.findViewById<TextView>(R.id.jiaoyicanyuhao).text = item.rrn
        // Codes 020000, T20000 and 024100 take the card branch; any other code takes the type
        // branch. Each branch hides the other branch's views, because a recycled row may still
        // show them.
        if (!(item.transCode == "020000" || item.transCode == "T20000"|| item.transCode == "024100")) {
            itemView.findViewById<TextView>(R.id.jioayileiixng).text =
                applyTypeIcon(item.transCode, itemView.findViewById<ImageView>(R.id.iv))
            ViewVisibilityHelper.setVisible(
                false,
                itemView.findViewById(R.id.tvyinhangmingchen),
                itemView.findViewById(R.id.tvjiaoyikahao),
                itemView.findViewById(R.id.yinhangmingchen),
                itemView.findViewById(R.id.jiaoyikahao)
            )
            ViewVisibilityHelper.setVisible(
                true,
                itemView.findViewById(R.id.tvjiaoyileixing),
                itemView.findViewById(R.id.iv),
                itemView.findViewById(R.id.jioayileiixng)
            )
        } else {
            itemView.findViewById<TextView>(R.id.yinhangmingchen).text = item.cardBankName
            // Keeps only the last four characters, e.g. cardNo "6222021234567890" shows as "****
            // **** **** 7890".
            itemView.findViewById<TextView>(R.id.jiaoyikahao).text =
                "**** **** **** " + item.cardNo.substring(item.cardNo.length - 4)
            ViewVisibilityHelper.setVisible(
                true,
                itemView.findViewById(R.id.tvyinhangmingchen),
                itemView.findViewById(R.id.tvjiaoyikahao),
                itemView.findViewById(R.id.yinhangmingchen),
                itemView.findViewById(R.id.jiaoyikahao)
            )
            ViewVisibilityHelper.setVisible(
                false,
                itemView.findViewById(R.id.iv),
                itemView.findViewById(R.id.jioayileiixng),
                itemView.findViewById(R.id.tvjiaoyileixing)
            )
        }
        val checkBox = itemView.findViewById<CheckBox>(R.id.select)
        // A CheckBox flips its own state before it runs this listener, so isChecked here is the
        // state the user asked for, which the chooser may accept or override.
        checkBox.setOnClickListener {
            // the chooser decides the resulting check state
            checkBox.isChecked = itemChooser.choose(item, checkBox.isChecked)
        }
           // Runs after the listener is set so a recycled row shows this item's stored state; a
           // programmatic change does not fire OnClickListener, so the chooser is not called here.
           checkBox.isChecked = item.isChecked()
    }

    /**
     * Maps a transaction code to its label and sets the matching icon on imageView as a side
     * effect; the 02Y and 0AY codes share one label and icon, e.g. "0AY100" gives "银联扫码".
     */
    private fun applyTypeIcon(
        transCode: String?,
        imageView: ImageView
    ): CharSequence? {
        var tips = ""
        // An unlisted code returns an empty label and clears the image its recycled row last
        // showed.
        when (transCode) {
            "02Y100", "02Y200" -> {
                tips = "银联扫码"
                imageView.setImageResource(R.mipmap.icon_withdraw_union)
            }
            "02B100", "02B200", "0AB100", "0AB200" -> {
                tips = "支付宝"
                imageView.setImageResource(R.mipmap.icon_withdraw_ali)
            }
            "02W100", "02W200", "0AW100", "0AW200" -> {
                tips = "微信"
                imageView.setImageResource(R.mipmap.icon_withdraw_wx)
            }
            "0AY100", "0AY200" -> {
                tips = "银联扫码"
                imageView.setImageResource(R.mipmap.icon_withdraw_union)
            }
            else -> imageView.setImageDrawable(null)
        }
        return tips
    }
}
