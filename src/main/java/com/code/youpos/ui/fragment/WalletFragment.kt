/*
 * Runs the revenue tab. initViews wires the rows that open the settlement card, transaction, QR
 * transaction and withdrawal screens, and it attaches the QR list adapter. onResume then starts
 * three requests, each registered with addDisposable. Their results fill the takings labels, the
 * settlement card line and the QR list. The takings and card callbacks return early when the
 * fragment has no view. The adapter is created lazily on first use and kept afterwards.
 */
package com.code.youpos.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseFragment
import com.code.youpos.common.bean.ErWeiList
import com.code.youpos.common.bean.MerchantLimitBean
import com.code.youpos.common.bean.QueryBankCard
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.mine.SkCardManageAct
import com.code.youpos.ui.activity.register.ListInitUtils
import com.code.youpos.ui.activity.trans.TransRecordActivity
import com.code.youpos.ui.activity.withdraw.WithdrawRecordActivity
import com.code.youpos.ui.adapter.ItemChooser
import com.code.youpos.ui.adapter.WithListAdapter
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils

/**
 * The 营收管理 tab of MainActivity: today's and this month's takings by card and by QR code
 * (merchLimitAndTransSum, as on the home tab), the default settlement card (QueryBankCard), and
 * the entries to the transaction records, the QR transaction records and the withdrawal records,
 * and the QR-code transactions not yet withdrawn (erWeiwithdrawalList), each with a checkbox that
 * marks the item chosen. The requests rerun on every resume.
 */
class WalletFragment : BaseFragment() {

    private val qrListAdapter: WithListAdapter by lazy {
        // The chooser stores the checkbox state on the ErWeiList item itself and returns the state
        // it was given; for a null item nothing is stored, but the state is still returned.
        WithListAdapter(requireContext(), true, object : ItemChooser {
            override fun choose(item: ErWeiList?, selected: Boolean): Boolean {
                item?.setChecked(selected)
                return selected
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet
    }

    override fun initViews() {
        // With no view yet, no row is wired and the list gets no adapter.
        val root = view ?: return
        onSafeClick(root.findViewById(R.id.wallet_settle_card)) {
            openActivity(SkCardManageAct::class.java)
        }
        onSafeClick(root.findViewById(R.id.wallet_trans_record)) {
            openActivity(TransRecordActivity::class.java)
        }
        onSafeClick(root.findViewById(R.id.wallet_code_record)) {
            // Opens the same TransRecordActivity as the transaction record row; the only
            // difference is the orderType extra 扫码交易查询.
            startActivity(Intent(activity, TransRecordActivity::class.java).putExtra("orderType", "扫码交易查询"))
        }
        onSafeClick(root.findViewById(R.id.wallet_withdraw_record)) {
            openActivity(WithdrawRecordActivity::class.java)
        }
        val qrList = root.findViewById<RecyclerView>(R.id.wallet_qr_list)
        ListInitUtils.initRecyclerView(qrList)
        qrList.adapter = qrListAdapter
    }

    override fun onResume() {
        // Reloading on each resume, rather than once in initViews, refreshes the takings, card and
        // QR list when the user returns from a screen opened here.
        super.onResume()
        loadTakings()
        loadSettleCard()
        loadQrTransactions()
    }

    /** Ignores a second tap on the same row within 2000 ms, like the other tabs. */
    private fun onSafeClick(row: View, action: () -> Unit) {
        row.setOnClickListener {
            val now = System.currentTimeMillis()
            // After a tap that ran at time t, a tap at t+1500 is ignored and does not move the
            // stored time, so a tap at t+2500 runs again.
            if (now - ClickUtils.getClickTime(row) > 2000L) {
                ClickUtils.setClickTime(row, now)
                action()
            }
        }
    }

    private fun loadTakings() {
        val map: MutableMap<String, Any> = HashMap()
        map["queryType"] = "all"
        addDisposable(NetWorks.merchLimitAndTransSum(map, object : CommDataObserver<MerchantLimitBean>(activity, false) {
            override fun onSuccess(bean: MerchantLimitBean?) {
                val root = view ?: return
                // A null bean leaves the four labels with their previous text.
                if (bean == null) return
                // posAmount and codeAmount fill the day labels; mPosAmount and mCodeAmount fill
                // the month labels.
                root.findViewById<TextView>(R.id.wallet_day_card).text = "刷卡：￥" + StringUtils.formatAmount(bean.posAmount)
                root.findViewById<TextView>(R.id.wallet_day_code).text = "扫码：￥" + StringUtils.formatAmount(bean.codeAmount)
                root.findViewById<TextView>(R.id.wallet_month_card).text = "刷卡：￥" + StringUtils.formatAmount(bean.mPosAmount)
                root.findViewById<TextView>(R.id.wallet_month_code).text = "扫码：￥" + StringUtils.formatAmount(bean.mCodeAmount)
            }
        }))
    }

    private fun loadSettleCard() {
        addDisposable(NetWorks.QueryBankCard(null, object : CommDataObserver<QueryBankCard>(activity, false) {
            override fun onSuccess(list: List<QueryBankCard>?) {
                val root = view ?: return
                // When several cards have isDefaultPosSettle == 1, the last one is shown. With
                // none, or a null list, the label keeps its previous text.
                val card = list?.lastOrNull { it.isDefaultPosSettle == 1 } ?: return
                val accountNo = card.bankAccountNo ?: ""
                // Keeps only the last four characters: "123456789" gives "6789". A number of four
                // characters or fewer is shown whole, and a null number gives an empty tail.
                val tail = if (accountNo.length > 4) accountNo.substring(accountNo.length - 4) else accountNo
                root.findViewById<TextView>(R.id.wallet_settle_card).text = "结算卡：" + (card.bankName ?: "") + "（尾号" + tail + "）"
            }
        }))
    }

    private fun loadQrTransactions() {
        addDisposable(NetWorks.erWeiwithdrawalList(HashMap(), object : CommDataObserver<ErWeiList>(activity, false) {
            override fun onSuccess(list: List<ErWeiList>?) {
                // A null list returns before setNewData, so the previous rows stay. This callback
                // touches only the adapter and does not check for a view.
                qrListAdapter.setNewData(list ?: return)
            }
        }))
    }
}
