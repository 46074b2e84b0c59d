/*
 * Lists the merchant's freeze records. onCreate binds an adapter to the activity's records list
 * once. Each onResume empties that list, pushes the empty list to the adapter, and requests the
 * records again with an empty parameter map. A successful, non-empty response is appended and
 * handed back to the adapter. The no-data view is shown only when a successful response is empty.
 */
package com.code.youpos.ui.activity.freeze

import android.os.Bundle
import android.view.View

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.FreezeRecordBean
import com.code.youpos.common.bean.FreezeRecordListBean
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.FreezeRecordAdapter
import kotlinx.android.synthetic.main.activity_freezerecord.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 描述：冻结记录列表
 */
class FreezeRecordActivity : BaseActivity() {
    private var adapter: FreezeRecordAdapter? = null
    /**
     * The same list instance is handed to the adapter, so clearing it before each load keeps
     * repeated resumes from duplicating rows.
     */
    private val records = ArrayList<FreezeRecordBean>()

    private fun initList() {
        adapter = FreezeRecordAdapter(this, records)
        total_list.adapter = adapter
    }

    private fun loadRecords() {
        val params = HashMap<String, Any>()
        addDisposable(NetWorks.getMerchFrozenInfoList(params, object : CommDataObserver<FreezeRecordListBean>(this) {
            override fun onSuccess(recordList: FreezeRecordListBean) {
                // On an empty response the placeholder appears and the list stays empty, because
                // reloadData cleared it first.
                if (recordList.getList().size == 0) {
                    no_data.visibility = View.VISIBLE
                } else {
                    no_data.visibility = View.GONE
                    this@FreezeRecordActivity.records.addAll(recordList.getList())
                    adapter!!.setRecords(this@FreezeRecordActivity.records)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure the placeholder is hidden, so the screen shows neither rows nor the
                // empty-state view.
                no_data.visibility = View.GONE
            }
        }))
    }

    /**
     * Clearing and refreshing the adapter before the request hides stale rows while loading. The
     * adapter is non-null here because initList runs in onCreate before the first onResume.
     */
    private fun reloadData() {
        records.clear()
        adapter!!.setRecords(records)
        loadRecords()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freezerecord)
        initList()
    }

    override fun onResume() {
        super.onResume()
        reloadData()
    }
}
