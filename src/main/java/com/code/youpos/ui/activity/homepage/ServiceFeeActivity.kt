/*
 * Lists the merchant's service-fee orders and collects a chosen fee through a payment QR code.
 * onCreate looks up the terminal IP in the background, sets up the list and loads the orders.
 * Tapping a row stores that order and starts location. A usable location fix stops location
 * updates and requests the QR code. A successful reply opens the QR dialog, and the handler then
 * polls the order every 5 seconds. The dialog is dismissed on a final status or after 12 polls,
 * and dismissing it reloads the list.
 */
package com.code.youpos.ui.activity.homepage

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.baidu.location.BDLocation
import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.QrCodeSwept
import com.code.youpos.common.bean.Servicefee
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.AppUtils
import com.code.youpos.core.utils.BankUtil
import com.code.youpos.util.LocationHelper
import com.code.youpos.util.StringUtils
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.register.addDivider
import com.code.youpos.ui.activity.register.ListInitUtils
import com.code.youpos.ui.activity.scan.QrCodeEncoder
import com.code.youpos.ui.adapter.ServicefeeAdapter
import com.code.youpos.ui.view.dialog.PaymentQrDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_servicefee.*

class ServiceFeeActivity : BaseActivity(), OnRefreshLoadMoreListener, ServicefeeAdapter.OnItemClickListener {


    // Created lazily on first use, which is the listener setup in initViews.
    private val servicefeeAdapter by lazy { ServicefeeAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servicefee)
        AppUtils.getIpAddress(0, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                // Filled in asynchronously; requestFeeQrCode needs it non-null. The result must be
                // a String, or the cast throws.
                termIp = result as String
            }

        })
        initViews()
        refreshData()
    }

    private var servicefee: Servicefee? = null
    private var locationHelper: LocationHelper? = null
    private var termIp: String? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var retryCount = 0
    private var feeDialog: PaymentQrDialog? = null
    private var servicefees: List<Servicefee> = ArrayList()
    private var province = ""
    private var addressName = ""
    // Drives the polling loop; only message 0 is handled. Each message adds one to retryCount, so
    // polls 1 to 12 run and message 13 dismisses the dialog. With 5-second delays, that is about
    // 65 seconds after the dialog opens, plus network time.
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    retryCount++
                    if (retryCount <= 12) {
                        pollOrderStatus()
                    } else {

                        feeDialog!!.dismissDialog()

                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending poll so no request or dialog call runs after the activity is gone, and
        // stops location updates.
        handler.removeMessages(0)
        locationHelper?.stop()
    }

    private fun refreshData() {
        servicefeeAdapter.clearData()
        smartRefresh.setNoMoreData(false)
        loadServicefees()
    }

    private fun initViews() {
        ListInitUtils.initRecyclerView(recyclerView)


        recyclerView.addDivider(10, R.color.transparent)

        ListInitUtils.initRefreshLayout(smartRefresh)
        smartRefresh.setOnRefreshLoadMoreListener(this)
        servicefeeAdapter.setOnItemClickListener(this)
        recyclerView.adapter = servicefeeAdapter
    }

    private fun loadServicefees() {
        addDisposable(NetWorks.getServiceOrderList(HashMap(),object : CommDataObserver<Servicefee>(this,false,true){
            override fun onSuccess(orders: List<Servicefee>) {
                servicefees = orders
                // An empty reply shows the empty view and leaves the adapter cleared by
                // refreshData.
                if (servicefees.size==0){
                    frameEmptyLaout.showEmpty()
                }else{
                    frameEmptyLaout.showContent()
                    servicefeeAdapter.setDataList(servicefees)
                }


            }

            override fun onComplete() {
                super.onComplete()
                disableRefreshAndLoad()
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                // The error view appears only when no rows are shown, so a failed reload keeps
                // rows that are already listed.
                if (servicefeeAdapter.getDataList().size <= 0) {
                    frameEmptyLaout.showError()
                }
                disableRefreshAndLoad()
            }



        }))
    }


    override fun onItemClick(position: Int) {
        // The position indexes servicefees, the same list handed to the adapter on the last
        // successful load.
        servicefee = servicefees.get(position)
        startLocation()

    }

    /**
     * 请求服务费收款二维码
     */
    private fun requestFeeQrCode() {
        val maps = HashMap<String, Any?>()
        // A new trace number is drawn for every QR request.
        maps.put("traceNo", StringUtils.getTraceNo())
        // Requires a row to have been tapped, so that servicefee and its serviceOrderNo are set.
        maps.put("serviceOrderNo", servicefee!!.serviceOrderNo!!)
        maps.put("batchNo", "000001")
        maps.put("transCode", "0AY200")
        maps.put("amount", BankUtil.changeY2F(servicefee!!.serviceAmt!!))
        maps.put("termIp", termIp!!)
        // For example, latitude 31.2, longitude 121.4 and address A give "31.2,121.4,A".
        val termStation = StringBuffer().append(latitude).append(",").append(longitude).append(",").append(addressName).toString()
        maps.put("termStation", termStation)
        addDisposable(NetWorks.feeQrCodMainScan(maps, object : CommDataObserver<QrCodeSwept>(this) {
            override fun onSuccess(qrCodeSwept: QrCodeSwept) {
                // The dialog opens only for respCode "00"; any other code just shows respDesc.
                if (qrCodeSwept.respCode.equals("00")) {
                    showQrCodeDialog(qrCodeSwept)

                } else {
                    showToast(qrCodeSwept.respDesc)
                }
            }

        }))
    }

    private fun pollOrderStatus() {
        val maps = HashMap<String, Any?>()
        maps.put("serviceOrder", servicefee!!.serviceOrderNo!!)
        addDisposable(NetWorks.getServiceOrderDetail(maps, object : CommDataObserver<Servicefee>(this, false) {
            // This parameter hides the field, so the status checked is the freshly fetched one,
            // not the stored selection.
            override fun onSuccess(servicefee: Servicefee) {
                if (servicefee.orderStatus.equals("2") || servicefee.orderStatus.equals("4")) {
                    feeDialog!!.dismissDialog()
                } else {
                    // Re-arms the handler, which counts the attempt and polls again if retries
                    // remain.
                    handler.sendEmptyMessageDelayed(0, 5000)
                }
            }

            // A failed poll re-arms the handler too, so polling goes on until a final status or
            // the 12th poll.
            override fun onErrorOprate(commonData: CommonData) {
                super.onErrorOprate(commonData)
                handler.sendEmptyMessageDelayed(0, 5000)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                handler.sendEmptyMessageDelayed(0, 5000)
            }

        }))
    }

    /**
     * 定位成功后请求收款二维码
     */
    private fun startLocation() {
        locationHelper?.stop()
        locationHelper = LocationHelper(this, object : LocationHelper.LocationListener {
            override fun onReceiveLocation(location: BDLocation?) {
                // On a null or server-error result, only a toast is shown and location is not
                // stopped.
                if (location == null || location.locType == BDLocation.TypeServerError) {
                    showToast("定位失败，检查定位权限后重试")
                    return
                }
                if (!StringUtils.isEmpty(location.city)) {
                    try {
                        province = location.province
                        addressName = location.addrStr
                        latitude = location.latitude
                        longitude = location.longitude
                        // With no province, it returns before stop and makes no QR request
                        // for this fix.
                        if (StringUtils.isEmpty(province)){
                            return
                        }
                        locationHelper!!.stop()
                        requestFeeQrCode()
                    } catch (e: Exception) {
                        showToast("定位失败，检查定位权限后重试")
                        e.printStackTrace()

                    }
                } else {
                    showToast("定位失败，检查定位权限后重试")
                    locationHelper!!.stop()
                }
            }
        })
    }

    /**
     * 展示二维码
     */
    private fun showQrCodeDialog(qrCodeSwept: QrCodeSwept?) {
        val size = resources.getDimension(R.dimen.dp_180)
        // Loading is shown only while the QR bitmap is built synchronously.
        showLoading()
        qrCodeSwept?.let {
            // The QR is square, with each side set to the dp_180 dimension, and the union pay icon
            // is passed along with the order URL.
            val qrBitmap: Bitmap = QrCodeEncoder.createQrCode(it.orderUrl, size.toInt(), size.toInt(),
                    BitmapFactory.decodeResource(resources, R.mipmap.icon_pay_union))
            // Clearing first keeps a single polling chain, and resetting retryCount gives each new
            // dialog the full 12 polls.
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 5000)
            retryCount = 0
            feeDialog = PaymentQrDialog(this@ServiceFeeActivity, StringUtils.formatAmount(servicefee!!.serviceAmt), qrBitmap)
            // Fires whether the dialog closes after a final status or after a timeout, so the list
            // always shows the latest order states.
            feeDialog!!.setOndismissListener(DialogInterface.OnDismissListener {
                refreshData()

            })
            feeDialog!!.showDialog()
        }
        hideLoading()

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        smartRefresh.finishLoadMore()
        smartRefresh.setNoMoreData(true)
    }

    // 刷新时重新加载列表
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    //结束刷新与加载
    private fun disableRefreshAndLoad() {
        smartRefresh.finishRefresh(false)
        smartRefresh.finishLoadMore(false)
    }

}
