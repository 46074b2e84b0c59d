/*
 * Lists the merchant's terminals in a swipe-to-refresh list. Both onResume and a pull gesture call
 * reloadTerminals, which empties the current list and requests the terminals. The observer hands
 * the returned list to the adapter and hides bind_term when the list is not empty. The refresh
 * spinner is stopped in both onError and onComplete, so it ends whether the request fails or
 * finishes.
 */
package com.code.youpos.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.ExpenseDetails
import com.code.youpos.common.bean.MerchantsTerminalQuery
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.register.TerminalBindAct
import com.code.youpos.ui.adapter.ExpenseDetailsAdapter
import com.code.youpos.ui.adapter.TerminalListAdapter
import com.code.youpos.util.AppConfig
import kotlinx.android.synthetic.main.activity_terminal_detail_list.*

class TerminalDetailListActivity : BaseActivity(),SwipeRefreshLayout.OnRefreshListener{

    // Created in initViews with terminalList as its initial data.
    private var adapter:TerminalListAdapter?=null
    private var terminalList:MutableList<MerchantsTerminalQuery> = mutableListOf()
    private var expenseAdapter:ExpenseDetailsAdapter?=null

    private fun loadTerminals() {
        addDisposable(NetWorks.MerchantsTerminalQuery(null,object  : CommDataObserver<MerchantsTerminalQuery> (this@TerminalDetailListActivity){
            override fun onSuccess(list: MutableList<MerchantsTerminalQuery>) {
                // From here terminalList refers to the response list, so later clears in
                // reloadTerminals act on that list.
                terminalList=list
                adapter?.setData(terminalList)
                // An empty result leaves bind_term at whatever visibility it already has.
                if(terminalList.size>0){
                    bind_term.visibility=View.GONE
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // The spinner is reset only when it is showing.
                if(life_circle_list_refresh!=null&&life_circle_list_refresh.isRefreshing){
                    life_circle_list_refresh.isRefreshing=false
                }
            }

            override fun onComplete() {
                super.onComplete()
                if(life_circle_list_refresh!=null&&life_circle_list_refresh.isRefreshing){
                    life_circle_list_refresh.isRefreshing=false
                }
            }
        }))

    }

    private fun reloadTerminals(){
        // The adapter is not notified here, so the rows on screen change only when onSuccess calls
        // setData.
        terminalList.clear()
        loadTerminals()
        // The terminal and SIM charges of the merchant's terminals.
        addDisposable(NetWorks.queryExpenseDetails(HashMap(), object : CommDataObserver<ExpenseDetails>(this) {
            override fun onSuccess(list: MutableList<ExpenseDetails>) {
                expenseAdapter?.setItems(list)
            }
        }))

    }

    private fun initViews(){

        life_circle_list_refresh.setColorSchemeResources(R.color.title_bg_c)
        life_circle_list_refresh.setOnRefreshListener(this)
        adapter = TerminalListAdapter(this@TerminalDetailListActivity,terminalList)
        list.adapter = adapter
        expenseAdapter = ExpenseDetailsAdapter(this, mutableListOf())
        expense_list.adapter = expenseAdapter
        back.setOnClickListener { finish() }

        bind_term.setOnClickListener {
            startActivity(Intent(this, TerminalBindAct::class.java).putExtra("isJustBind", true)
                    .putExtra("merchId", AppConfig.merchantInformation?.merchId))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode!= Activity.RESULT_OK)return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal_detail_list)
        initViews()
    }

    // Runs on a pull gesture because initViews registers this activity as the listener.
    override fun onRefresh() {
        reloadTerminals()
    }
    override fun onResume(){
        super.onResume()
        // onCreate does not load anything, so reloading on every resume also covers the first
        // display.
        reloadTerminals()
    }
}
