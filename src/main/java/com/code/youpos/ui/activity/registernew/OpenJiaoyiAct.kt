/*
 * Drives the terminal-binding screen, where the user gives a terminal barcode, typed or scanned,
 * and a placement address, typed or taken from a location fix. onCreate fetches merchant info into
 * AppConfig, attaches handlers for scan, Bluetooth, location and bind, and builds the location
 * helper that fills the address field. Scanning passes a permission check first, then ScanActivity
 * returns the barcode through onActivityResult. Every back action, from the key, the top bar or
 * the system, goes through handleExit, whose outcome depends on the isEnterprise extra.
 */
package com.code.youpos.ui.activity.registernew

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.baidu.location.BDLocation
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.activity.scan.ScanActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.LocationHelper
import com.code.youpos.common.uitls.Permissions.PermissionsChecker

class OpenJiaoyiAct : BaseActivity() {
    private val checker by lazy { PermissionsChecker(this) }
    private var locationHelper: LocationHelper?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_open_jiaoyi)
        loadMerchantInfo()
        val scan = findViewById<ImageView>(R.id.btn_scan)
        // Each handler gets its own view and a 2*1000L value; scan, location and bind also receive
        // this activity so they can call back into it.
        scan.setOnClickListener(ScanClickListener(scan,2*1000L,this))
        val bluetooth = findViewById<ImageView>(R.id.btn_bluetooth)
        bluetooth.setOnClickListener(BluetoothClickListener(bluetooth,2*1000L))
        val topView = findViewById<TopView>(R.id.top_view)
        topView.setOnclick(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        initLocation()
        val getLocation = findViewById<ImageView>(R.id.ivLocation)
        getLocation.setOnClickListener(LocationClickListener(getLocation,2*1000L,this))
        val bind = findViewById<Button>(R.id.bind)
        bind.setOnClickListener(BindClickListener(bind,2*1000L,this))
    }

    fun initLocation() {
        // The helper is only built here; stop() runs after the first usable fix, so one good
        // reading fills the field and ends updates. A helper still running from an earlier tap is
        // stopped before it is replaced, and onDestroy stops the last one.
        locationHelper?.stop()
        locationHelper= LocationHelper(this, object : LocationHelper.LocationListener {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null location or a server-error type counts as failure: updates are left
                // running and a toast asks the user to retry.
                if(location!=null&&location.locType!= BDLocation.TypeServerError){
                    locationHelper?.stop()
                    findViewById<EditText>(R.id.bufang).setText(location.addrStr)
                }else{
                    showToast("地址获取失败，请重试...")
                }

            }

        })
    }

    override fun onDestroy() {
        locationHelper?.stop()
        super.onDestroy()
    }

    fun validateInputs(): Boolean {
        // The first blank field in order wins, so with both empty only the barcode message shows;
        // an empty message means every check passed.
        val toast = when {
            findViewById<EditText>(R.id.sms_nu).text.toString().isBlank() -> "请输入终端条形码"
            findViewById<EditText>(R.id.bufang).text.toString().isBlank() -> "请输入布放地址"
            else -> ""
        }
        if(toast.isBlank()){
            return true
        }else{
            showToast(toast)
            return false
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun launchScan() {
        // If any permission is missing, request code 120 asks for all of them, and the scan waits
        // for onRequestPermissionsResult to call back here.
        if (checker.lacksPermissions(*checker.permissions)) {
            requestPermissions(checker.permissions, 120)
        } else {
            startActivityForResult(Intent(this, ScanActivity::class.java), 101)
        }
    }

    fun goToMain() {
        // ic_back is the inverse of isEnterprise: an intent without the extra reads false, so
        // MainActivity gets true.
        startActivity(Intent(this, MainActivity::class.java).putExtra("ic_back", !intent.getBooleanExtra("isEnterprise", false)))
        finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is consumed on both down and up events, but the exit logic runs only once, on up.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun handleExit() {
        // Enterprise entries just close; others must confirm, and confirming opens
        // LoginAndRegActivity before this screen finishes, while cancel leaves them here.
        if (intent.getBooleanExtra("isEnterprise", false))
            finish()
        else
            DialogUtils.showConfirmDialog(this@OpenJiaoyiAct, "温馨提示", getString(com.code.ldposyou.R.string.enterprise_tologin), "取消", "确定",
                    object : ConfirmDialog.ActionDialogListener {
                        override fun onClick() {
                            openActivity(LoginAndRegActivity::class.java)
                            finish()
                        }
                    })

    }

    fun loadMerchantInfo() {
        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this, false) {
            override fun onSuccess(info: MerchantInformation?) {

                // The result is stored in AppConfig for other code rather than shown on this
                // screen.
                AppConfig.merchantInformation = info

            }
        }))
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 2 retries the scan, 1 asks for the permissions again
        when (checker.handleRequestPermissionsResult(this@OpenJiaoyiAct, requestCode, permissions, grantResults)) {
            PermissionsChecker.RESULT_GRANTED -> {
                launchScan()
            }
            PermissionsChecker.RESULT_ASK_AGAIN -> {
                requestPermissions(checker.permissions, 120)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Only a successful result with request code 101, the scan started in launchScan, is
            // handled; the barcode comes from the extras key barCode and fills the terminal field.
            Activity.RESULT_OK -> when (requestCode) {
                101 -> if (data != null) {
                    findViewById<EditText>(R.id.sms_nu).setText(data.extras?.getString("barCode"))
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        handleExit()
    }
}
