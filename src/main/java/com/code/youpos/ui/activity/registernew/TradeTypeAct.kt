/*
 * Shows the merchant MCC entries fetched once from the server and returns the tapped one to the
 * caller. onCreate sets up the list, registers the click handler and starts the request. The
 * response replaces the adapter data whole, and there is no search or paging.
 */
package com.code.youpos.ui.activity.registernew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantMCC
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.register.ListInitUtils
import com.code.youpos.ui.adapter.SimpleCommonRecyclerAdapter

class TradeTypeAct : BaseActivity() {
    private val adapter by lazy { SimpleCommonRecyclerAdapter<MerchantMCC>(R.layout.item_mcc, 1) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_type)
        val recyclerView = findViewById<RecyclerView>(com.code.youpos.R.id.recycler_view)
        ListInitUtils.initRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : SimpleCommonRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val extras = Bundle()
                // The selection goes back under the key "mcc" with RESULT_OK, then the screen
                // closes, so each visit yields at most one choice.
                extras.putSerializable("mcc", adapter.getItem(position))
                setResult(Activity.RESULT_OK, Intent().putExtras(extras))
                finish()
            }

        })
        addDisposable(NetWorks.commonMccs(null, object : CommDataObserver<MerchantMCC>(this) {
            override fun onSuccess(list: List<MerchantMCC>?) {
                adapter.data = list
            }

        }))
    }
}
