/*
 * Shows a pull-to-refresh list of channel report entries for the payType passed in the launching
 * intent. onCreate reads payType, builds the adapter over dataList and requests the report;
 * pulling to refresh repeats that request through refreshData. A successful response replaces
 * dataList with the first product's sublist and passes it to the adapter, while either an error or
 * completion stops the refresh spinner.
 */
package com.code.youpos.ui.activity.mine

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.ChannelReportBean
import com.code.youpos.common.bean.ChannelReportList
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.ChannelReportAdapter
import com.code.youpos.ui.view.RefreshLayout

class ChannelReportActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var adapter: ChannelReportAdapter? = null
    private var dataList: MutableList<ChannelReportBean> =
        java.util.ArrayList<ChannelReportBean>()
    /**
     * Replaced from the intent in onCreate before initViews, where "1" picks the first adapter
     * label and any other value the second.
     */
    private var payType = "0"
    private fun loadChannelReport() {
        addDisposable(
            NetWorks.getChannelReportList(
                mapOf(Pair("payType", payType)),
                object : CommDataObserver<ChannelReportList>(this) {
                    override fun onSuccess(channelReportList: ChannelReportList) {
                        // Only the first productInfo entry is shown; with none the list is empty.
                        dataList =
                            channelReportList.productInfo.firstOrNull()?.sublist ?: java.util.ArrayList()
                        // dataList now refers to a different list from the one passed to the
                        // adapter's constructor, so it is handed over here.
                        adapter?.setReports(dataList)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // Both the error and completion paths stop the spinner, so it is cleared
                        // whether the request fails or finishes.
                        if (findViewById<RefreshLayout>(R.id.life_circle_list_refresh) != null &&
                            findViewById<RefreshLayout>(R.id.life_circle_list_refresh).isRefreshing
                        ) {
                            findViewById<RefreshLayout>(R.id.life_circle_list_refresh).setRefreshing(
                                false
                            )
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        if (findViewById<RefreshLayout>(R.id.life_circle_list_refresh) != null &&
                            findViewById<RefreshLayout>(R.id.life_circle_list_refresh).isRefreshing
                        ) {
                            findViewById<RefreshLayout>(R.id.life_circle_list_refresh).setRefreshing(
                                false
                            )
                        }
                    }
                })
        )
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // Clears the list object currently held before the new request; on the first call it is
        // the one the adapter was built with.
        dataList.clear()
        loadChannelReport()
    }

    private fun initViews() {
        findViewById<RefreshLayout>(R.id.life_circle_list_refresh)!!
            .setColorSchemeResources(com.code.ldposyou.R.color.title_bg_c)
        findViewById<RefreshLayout>(R.id.life_circle_list_refresh)!!
            .setOnRefreshListener(this)
        adapter =
            ChannelReportAdapter(
                this, dataList,
                if (payType == "1") "微信" else "支付宝"
            )
        findViewById<ListView>(R.id.list).adapter = adapter
        val back = findViewById<ImageButton>(R.id.back)
        back.setOnClickListener(BackClickListener(back,2000,this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_channelreport_list)
        // A launching intent without payType throws here.
        payType =
            intent.getStringExtra("payType")!!
        initViews()
        // The first load runs here; later loads come only from onRefresh.
        refreshData()
    }

    override fun onRefresh() {
        refreshData()
    }
}
