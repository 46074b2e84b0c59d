/*
 * Takes a payment amount, starts a QR scan and submits the scanned code as a payment request. The
 * text watcher normalises the amount while it is typed. The confirm button trims it into money
 * and, once permissions are granted, opens ScanActivity for a result. onActivityResult passes the
 * scanned barCode to submitQrPayment, which sends the request and opens ReceivablesResultActivity
 * with a status and order number. termIp and termStation are filled in the background from
 * onCreate and stay null until their callbacks arrive.
 */
package com.code.youpos.ui.activity.receivablespay

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.baidu.location.BDLocation
import com.code.youpos.R
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.QrCodeSwept
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.scan.ScanActivity
import com.code.youpos.util.AppUtils
import com.code.youpos.core.utils.BankUtil
import com.code.youpos.util.LocationHelper
import com.code.youpos.util.QrCodeParser
import com.code.youpos.util.StringUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker

/**
 * 收银台付款   输入金额
 * 
 */
class ReceivablesInputMoneyActivity : BaseActivity() {
    /**
     * Set by confirmMoney and read later by submitQrPayment, which runs only after the scan that
     * confirmMoney starts.
     */
    private var money: String? = null
    // 扫描码
    private val requestCode = 101
    // 开启扫描二维码条件
    private var isscanwcode = true
    /**
     * Filled asynchronously by the AppUtils.getIpAddress callback registered in onCreate.
     */
    private var termIp: String? = null
    /**
     * Built as "latitude,longitude,address" by the location listener, for example
     * "31.2,121.4,addr".
     */
    private var termStation: String? = null
    /**
     * Assigned in initLocation; the listener itself stops it once a usable address is received,
     * and onDestroy stops it otherwise.
     */
    lateinit var locationUtil: LocationHelper
    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }

    private fun bindListeners() {
        // Captured by the click lambda, so the time persists between clicks for the life of the
        // listener.
        var lastClickTime = 0L
        findViewById<Button>(R.id.next_step).setOnClickListener {
            // 2 秒内的重复点击不响应
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 2000L) {
                lastClickTime = now
                confirmMoney()
            }
        }

        findViewById<EditText>(R.id.et_input_money).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

                // A lone "." becomes "0.", so the amount never starts with a decimal point.
                if (charSequence.length == 1 && charSequence.toString() == ".") {
                    findViewById<EditText>(R.id.et_input_money).setText("0.")
                    findViewById<EditText>(R.id.et_input_money).setSelection(2)
                    return
                }
                // A leading zero followed by a digit becomes a decimal, for example "05" becomes
                // "0.5"; "0." passes because its second character is the point.
                if (charSequence.length == 2 && charSequence[0] == '0' && charSequence[1]!= '.') {
                    findViewById<EditText>(R.id.et_input_money).setText("0." + charSequence[1])
                    findViewById<EditText>(R.id.et_input_money).setSelection(2)
                    findViewById<EditText>(R.id.et_input_money).setSelection(charSequence.length + 1)
                    return
                }
                // Cuts anything past two decimal places, for example "1.234" becomes "1.23"; the
                // setText calls re-enter this watcher, but the rewritten text matches none of the
                // three cases, so the recursion stops.
                if (charSequence.toString().contains(".") && charSequence.length - 1 - charSequence.toString().indexOf(
                        "."
                    ) > 2
                ) {
                    val strnew = charSequence.toString().subSequence(
                        0,
                        charSequence.toString().indexOf(".") + 3
                    )
                    findViewById<EditText>(R.id.et_input_money).setText(strnew)
                    findViewById<EditText>(R.id.et_input_money).setSelection(strnew.length)
                    return
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

    }


    @SuppressLint("NewApi")
    private fun confirmMoney() {

        val moneyStr = findViewById<EditText>(R.id.et_input_money).text.toString()
        var start = 0
        // The loop works like trim(): start skips characters at or below a space from the left,
        // then end skips them from the right. For "  12.5 ", start becomes 2 and end becomes 5,
        // giving "12.5"; all-blank input drives start past end and gives an empty string.
        var end = moneyStr.length - 1
        var startFound = false
        while (start <= end) {
            val c = moneyStr[if (!startFound) start else end]
            val isBlank = c <= ' '
            if (!startFound) {
                if (!isBlank) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isBlank) {
                    break
                } else {
                    end--
                }
            }
        }
        money = moneyStr.subSequence(start, end + 1).toString()
        if (TextUtils.isEmpty(money)) {
            showToast("请输入收款金额")

        } else {
            if (isscanwcode) {
                // 扫码收银台
                if (checker.lacksPermissions(*checker.permissions)) {
                    requestPermissions(checker.permissions, 120)
                } else {
                    startActivityForResult(Intent(this, ScanActivity::class.java), requestCode)
                }

            } else {
                // 手动输入收银台
                val intent = Intent()
                intent.putExtra("codeMoney", money)
                setResult(RESULT_OK, intent)
                finish()
            }

        }
    }
    /**
     * 二维码收款请求
     * @param upbarcode 二维码数据
     */
    private fun submitQrPayment(upbarcode: String?) {
        // The parser's type picks the pay type: "00" gives 0, "01" gives 2 and "02" gives 1. Any
        // other value stops with a toast before a request is sent.
        var paytype = 0
        when (QrCodeParser.getCodeType(upbarcode)) {
            "00" -> paytype = 0
            "01" -> paytype = 2
            "02" -> paytype = 1
            else -> {
                showToast("无效二维码")
                return
            }
        }
        val transCode: String
        // The same pay type numbering picks the query code in ReceivablesResultActivity, so
        // payType passed there must keep these values.
        when (paytype) {
            0 -> transCode="0AY100"
            1 -> transCode="0AB100"
            else -> transCode="0AW100"
        }
        // traceNo is fresh for every request, while batchNo is fixed; termIp and termStation may
        // still be null here if their callbacks have not arrived.
        val params = hashMapOf("transCode" to transCode,
            "amount" to BankUtil.changeY2F(money),
            "traceNo" to StringUtils.getTraceNo(), "batchNo" to "000001",
            "trxQrNo" to upbarcode, "termIp" to termIp, "termStation" to termStation) as HashMap<String, Any>
        addDisposable(NetWorks.swept(params,object : CommDataObserver<QrCodeSwept>(this){
            override fun onSuccess(qrCodeSwept: QrCodeSwept) {

                // Response "00" opens the result page in status 3, which keeps querying the order;
                // any other code opens it directly in status 2.
                if (qrCodeSwept.respCode == "00") {
                    startActivity(
                        Intent(
                            this@ReceivablesInputMoneyActivity,
                            ReceivablesResultActivity::class.java
                        ).putExtra("paystatus", 3)
                            .putExtra("payType", paytype)
                            .putExtra("orderNo", qrCodeSwept.orderNo)
                    ) // 以此交易参考号 来查询 交易是否成功
                    finish()
                } else {
                    startActivity(
                        Intent(
                            this@ReceivablesInputMoneyActivity,
                            ReceivablesResultActivity::class.java
                        ).putExtra("paystatus", 2)
                            .putExtra("payType", paytype)
                            .putExtra("orderNo", qrCodeSwept.orderNo)
                    ) // 以此交易参考号 来查询 交易是否成功
                    finish()
                }
            }
        }))
    }


    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        // Only the scan launched with requestCode is handled, and only when it returns RESULT_OK;
        // a null intent or missing barCode still reaches submitQrPayment as null.
        if (resultCode == RESULT_OK && reqCode == requestCode) {
            submitQrPayment(data?.extras?.getString("barCode"))
        }
    }


    private fun initLocation() {
        locationUtil = LocationHelper(ChanJetApplication.getInstance(),object :LocationHelper.LocationListener{
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                // Null locations and server errors are ignored without stopping, so updates keep
                // arriving.
                if (bdLocation?.locType == BDLocation.TypeServerError || bdLocation == null) {
                    return
                }
                if (StringUtils.isEmpty(bdLocation?.city)) {
                    showToast("定位失败，请打开定位后重试")
                    locationUtil.stop()
                    return
                }
                try {
                    val address = bdLocation?.addrStr
                    val latitude = bdLocation?.latitude
                    val longitude = bdLocation?.longitude
                    termStation = StringBuffer().append(latitude).append(",").append(longitude)
                        .append(",").append(address)
                        .toString()
                    // Updates stop only once an address is present; otherwise termStation is
                    // overwritten by each later fix.
                    if (!StringUtils.isEmpty(address)) locationUtil.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_receivables_inputmoney)
        AppUtils.getIpAddress(0, object : ResultCallback {
            override fun onSuccess(data: Any?) {
                termIp = data as String
            }
        })
        initLocation()
        bindListeners()
    }

    override fun onDestroy() {
        locationUtil.stop()
        super.onDestroy()
    }



    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val permissionResult = checker.handleRequestPermissionsResult(
            this, requestCode,
            permissions, grantResults
        )

        // Status 2 retries the whole confirm step, and status 1 asks for the permissions again;
        // other values do nothing.
        if (permissionResult == PermissionsChecker.RESULT_GRANTED) {
            confirmMoney()

        } else if (permissionResult == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestPermissions(checker.permissions, 120)

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
