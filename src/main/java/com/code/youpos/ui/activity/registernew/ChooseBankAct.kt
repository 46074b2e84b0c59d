/*
 * Lets the user pick a bank from a server-side list and hands the choice back to the calling
 * screen. onCreate sets up the list, runs a first query, and runs the same query again whenever
 * the search key is pressed. loadBankList reads the search box on every call, so the typed text is
 * the only filter state. Tapping a row returns that row as the activity result and closes the
 * screen.
 */
package com.code.youpos.ui.activity.registernew

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.BankTypeList
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.register.ListInitUtils
import com.code.youpos.ui.adapter.SimpleCommonRecyclerAdapter
import io.reactivex.disposables.Disposable

import java.util.HashMap

class ChooseBankAct : BaseActivity() {
    private val adapter by lazy { SimpleCommonRecyclerAdapter<BankType>(R.layout.item_bank, 1) }
    private var bankRequest: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_bank)
        val recyclerView = findViewById<RecyclerView>(com.code.youpos.R.id.recycler_view)
        ListInitUtils.initRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : SimpleCommonRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val extras = Bundle()
                // The chosen BankType travels under the key "bank" with RESULT_OK, so the caller
                // must read that key.
                extras.putSerializable("bank", adapter.getItem(position))
                setResult(Activity.RESULT_OK, Intent().putExtras(extras))
                finish()
            }

        })
        loadBankList()
        // Returning false leaves the editor action unconsumed, so the keyboard's own handling
        // still runs after the query is sent.
        findViewById<EditText>(com.code.youpos.R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadBankList()
            }
            return@setOnEditorActionListener false
        }
    }

    private fun loadBankList() {
        val params = HashMap<String, String>()
        // Page 1 with a size of 10000 asks for everything in one request; no further pages are
        // ever loaded.
        params.put("pageNo", "1")
        params.put("pageSize", "10000")
        params.put("typeName", findViewById<EditText>(com.code.youpos.R.id.et_search).text.toString())
        // A search still under way is dropped, so only the latest search's answer fills the list.
        bankRequest?.dispose()
        bankRequest = NetWorks.QueryBankList(params, object : CommDataObserver<BankTypeList>(this) {
            override fun onSuccess(list: BankTypeList?) {
                // Each response replaces the whole list, so rows from an earlier search never
                // linger; a null body assigns null.
                adapter.data = list?.bankList
            }
        })
        addDisposable(bankRequest!!)
    }
}
