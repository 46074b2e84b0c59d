package com.code.youpos.ui.activity.trans

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.UndersignCardPack
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.mine.MagneticStripeCardsActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.ClickUtils

/**
 * The consumers' bank cards authenticated by the merchant (opened from the transaction records'
 * title bar): one row per card from the card pack query, reloaded on every resume; the button
 * opens MagneticStripeCardsActivity to authenticate another card.
 */
class ConsumerAuthenticationListActivity : BaseActivity() {

    private var adapter: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumer_auth_list)
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener { finish() })
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        findViewById<ListView>(R.id.consumer_auth_list).adapter = adapter
        val add = findViewById<Button>(R.id.consumer_auth_add)
        add.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - ClickUtils.getClickTime(add) > 2000L) {
                ClickUtils.setClickTime(add, now)
                openActivity(MagneticStripeCardsActivity::class.java)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadCards()
    }

    /** cardPackType "1": the consumer cards (the merchant's own cards are type "0"). */
    private fun loadCards() {
        val params = HashMap<String, String>()
        params["cardPackType"] = "1"
        addDisposable(NetWorks.BankCardAuthCardPack(params, object : CommDataObserver<UndersignCardPack>(this) {
            override fun onSuccess(list: List<UndersignCardPack>?) {
                showCards(list ?: emptyList())
            }

            override fun onSuccess(card: UndersignCardPack?) {
                showCards(if (card == null) emptyList() else listOf(card))
            }
        }))
    }

    private fun showCards(cards: List<UndersignCardPack>) {
        val rows = cards.map { card ->
            val cardNo = card.cardNo ?: ""
            val tail = if (cardNo.length > 4) cardNo.substring(cardNo.length - 4) else cardNo
            val type = when (card.cardType) {
                "1" -> "信用卡"
                "0" -> "储蓄卡"
                else -> ""
            }
            (card.bankName ?: "") + "  **** **** **** " + tail + "  " + type
        }
        adapter?.clear()
        adapter?.addAll(rows)
        findViewById<TextView>(R.id.consumer_auth_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}
