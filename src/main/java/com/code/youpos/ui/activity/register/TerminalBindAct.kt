/*
 * Collects a terminal serial number, contact phone and placement address and sends them to the
 * server to bind a terminal to the merchant named in the launch intent. On creation the activity
 * starts a merchant-info request, fills the phone field from the merchant stored in AppConfig,
 * starts a location lookup that fills the address field and, unless launched with isJustBind set,
 * asks the server for a newer app version. Three nested click listeners throttle repeat taps per
 * view and call back into the activity to relocate, open the scanner or validate and submit. The
 * scanner's result comes back through onActivityResult under code 101. Permission replies for
 * scanning (120) and storage (122) both arrive in onRequestPermissionsResult. The version check
 * fills versionInfo and isServiceUpdate, which jumpToMain reads after a successful bind.
 */
package com.code.youpos.ui.activity.register

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.baidu.location.BDLocation
import com.code.youpos.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.FindNewestVersion
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.ui.activity.scan.ScanActivity
import com.code.youpos.update.download.task.AdvertDownloadTask
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.LocationHelper
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import java.util.HashMap

class TerminalBindAct : BaseActivity() {
    /**
     * Assigned only in checkVersion's success callback; jumpToMain dereferences it with !! when
     * isServiceUpdate is true, which is set only after this field has been assigned in that same
     * callback.
     */
    private var versionInfo: AdvertDownloadTask? = null
    private var isServiceUpdate = false
    private var locationHelper: LocationHelper? = null
    /**
     * Read from the launch intent in onCreate; when true the version check is skipped and a
     * successful bind finishes this screen instead of opening MainActivity.
     */
    private var isJustBind = false
    /**
     * Two separate checkers, each built lazily on first use with this activity.
     */
    private val scanPermissionsChecker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
    private val storagePermissionsChecker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
    /**
     * Used both to request storage permissions and to pick the storage branch in
     * onRequestPermissionsResult; the scan request uses the literal 120 instead.
     */
    private val storagePermissionRequestCode = 122
    fun setBarCodeScanning(scanning: Boolean) {

    }

    /**
     * 定位
     */
    class LocateClickListener(private val view: View, private val interval: Long, private val activity: TerminalBindAct) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime:Long = System.currentTimeMillis()
            // A tap counts only if more than interval ms have passed since the last accepted click
            // on this view, or the view is Checkable; with interval 2000 and a last click at
            // 10,000 ms, a tap at 11,500 is ignored and a tap at 12,001 goes through.
            if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                // The timestamp is updated only for accepted taps, so ignored taps do not push the
                // window forward.
                ClickUtils.setClickTime(view, currentTime)
                activity.initLocation()
            }
        }
    }
    /**
     * 扫码
     */
    class ScanClickListener(private val view: View, private val interval: Long, private val activity: TerminalBindAct) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime:Long = System.currentTimeMillis()
            // Same per-view throttle as LocateClickListener.
            if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)
                activity.setBarCodeScanning(false)
                activity.startScanWithPermission()
            }
        }
    }

    /**
     * 确定绑定
     */
    class ConfirmClickListener(private val view: View, private val interval: Long, private val activity: TerminalBindAct) : View.OnClickListener {
        /**
         * Keeps the listener so that the success callback can reach the activity through it.
         */
        class BindObserver(context:Context, private val listener: ConfirmClickListener) : CommDataObserver<CommonData>(context){
            override fun onSuccess(data: CommonData?) {
                listener.activity.showToast("绑定成功")
                // After the success toast, a just-bind launch only closes this screen; otherwise
                // jumpToMain opens the main screen.
                if (listener.activity.isJustBind()) {
                    listener.activity.finish()
                } else {
                    listener.activity.jumpToMain()
                }
            }
        }

        override fun onClick(v: View?) {
            val currentTime:Long = System.currentTimeMillis()
            // Same per-view throttle as the other listeners, so a double tap within 2000 ms cannot
            // send two bind requests.
            if (currentTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentTime)
                // Nothing is sent unless every field passes; the request values are read from the
                // views at tap time, and merchId comes from the launch intent extra.
                if (activity.validateInputFields()) {
                    activity.addDisposable(NetWorks.reUnderSignInto(mapOf(
                            "merchId" to activity.intent.getStringExtra("merchId"),
                            "mobile" to activity.findViewById<TextView>(R.id.tel).text.toString(),
                            "terminalAddr" to activity.findViewById<EditText>(R.id.addr).text.toString(),
                            "terminalSn" to activity.findViewById<EditText>(R.id.termId).text.toString()
                    ),
                            BindObserver(activity,this)
                    ))
                }
            }
        }
    }
    fun isJustBind(): Boolean {
        return isJustBind
    }
    /**
     * Checks serial, then phone, then address, and reports only the first blank one; with a serial
     * entered and an empty phone, the phone prompt is shown and the address is not checked.
     * isBlank also rejects text that is only whitespace.
     */
    private fun validateInputFields(): Boolean {
        var errorMessage = when {
            findViewById<EditText>(R.id.termId).text.toString().isBlank() -> "请输入终端序列号"
            findViewById<TextView>(R.id.tel).text.toString().isBlank() -> "请输入联系人电话"
            findViewById<EditText>(R.id.addr).text.toString().isBlank() -> "请输入布放地址"
            else -> ""
        }
        if (errorMessage.isNotBlank()) {
            showToast(errorMessage)
            return false
        }
        return true
    }

    /**
     * Opens MainActivity and finishes this screen; when a required upgrade was flagged, the
     * version description, number, download URL and save path travel as extras.
     */
    private fun jumpToMain() {
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        if (isServiceUpdate) {
            intent.putExtra("isServiceUpdate", true)
            intent.putExtra("version_desc", versionInfo!!.getUpgradeDescription())
            intent.putExtra("version_no", versionInfo!!.getFileVersion())
            intent.putExtra("download_url", versionInfo!!.getDownloadUrl())
            intent.putExtra("name", versionInfo!!.getSavePath())
        } else {
            intent.putExtra("isServiceUpdate", false)
        }
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is taken from a different R class than the view ids used below.
        setContentView(com.code.ldposyou.R.layout.activity_terminal_bind)
        loadMerchantInfo()
        // The phone field is filled from whatever AppConfig holds at this point; the request
        // started above replaces that value only in its success callback.
        val merchant = AppConfig.merchantInformation
        findViewById<TextView>(R.id.tel).text = merchant.mobile
        isJustBind = intent.getBooleanExtra("isJustBind", false)
        // Location lookup starts right away so the address can be filled without a tap.
        initLocation()
        // Each listener gets the same view it is attached to, plus a 2000 ms throttle interval.
        findViewById<ImageView>(R.id.ivLocation).setOnClickListener(LocateClickListener(findViewById(R.id.ivLocation),2000,this@TerminalBindAct))
        findViewById<ImageView>(R.id.btn_scan).setOnClickListener(ScanClickListener(findViewById(R.id.btn_scan),2000,this@TerminalBindAct))
        if (!isJustBind) {
            checkVersion()
        }
        findViewById<Button>(R.id.add).setOnClickListener(ConfirmClickListener(findViewById(R.id.add),2000,this@TerminalBindAct))
    }

    /**
     * 加载商户信息
     */
    fun loadMerchantInfo() {
        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this@TerminalBindAct, false) {
            override fun onSuccess(information: MerchantInformation?) {
                AppConfig.merchantInformation = information
            }
        }))
    }
    private fun checkVersion() {
        // Sends the current version name together with fixed type values to ask for the newest
        // version.
        val appVersion: String = AppUtils.getAppVersionName(applicationContext)
        var map = HashMap<String, String>()
        map["version"] = appVersion
        map["fileType"] = "10"
        map["fileVersionType"] = "1"
        addDisposable(NetWorks.FindNewestVersion(map, object : CommDataObserver<FindNewestVersion>(this@TerminalBindAct, false) {
            override fun onSuccess(findNewestVersion: FindNewestVersion) {
                // The save path joins apkDir, the server's file name and ".apk"; for a file name
                // "pos" that is apkDir + "pos.apk".
                versionInfo = AdvertDownloadTask(findNewestVersion.filePath)
                versionInfo?.setSavePath(AppConstants.apkDir + findNewestVersion.fileName + ".apk")
                versionInfo?.setUpgradeDescription(findNewestVersion.upgradeDescription)
                versionInfo?.setFileVersion(findNewestVersion.fileVersion)
                // A needUpgrade of 1 only flags the upgrade for MainActivity after binding, 2
                // starts the download flow now, and any other value leaves versionInfo set without
                // further action.
                if (findNewestVersion.needUpgrade == 1) {
                    isServiceUpdate = true
                } else if (findNewestVersion.needUpgrade == 2) {
                    downloadWithPermission()
                }
            }
        }))
    }
    private fun initLocation() {
        // A helper still running from an earlier tap is stopped before it is replaced.
        locationHelper?.stop()
        locationHelper = LocationHelper(this, object : LocationHelper.LocationListener {
            override fun onReceiveLocation(location: BDLocation?) {
                // A null location or a server-error type counts as failure. The helper is stopped
                // here only on success.
                if (location != null && location.locType != BDLocation.TypeServerError) {
                    locationHelper?.stop()
                    // Any address the user already typed is overwritten with the located address.
                    findViewById<EditText>(R.id.addr).setText(location.addrStr)
                } else {
                    showToast("地址获取失败，请重试...")
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops location updates before the activity is torn down.
        locationHelper?.stop()
        super.onDestroy()
    }
    @TargetApi(Build.VERSION_CODES.M)
    private fun startScanWithPermission() {
        // Request the scan permissions first if any of them are missing.
        if (scanPermissionsChecker.lacksPermissions(*scanPermissionsChecker.scanPermissions)) {
            this.requestPermissions(scanPermissionsChecker.scanPermissions, 120)
            return
        }

        // Request code 101 is what onActivityResult matches to fill the serial field.
        val intent = Intent(this, ScanActivity::class.java)
        startActivityForResult(intent, 101)
    }


    /**
     * 获取存储权限后下载新版安装包
     */
    fun downloadWithPermission() {
        // Collects only the storage permissions not yet granted; the request under code 122 is
        // answered in onRequestPermissionsResult.
        val needPermissions = storagePermissionsChecker.findDeniedPermissions(
                *storagePermissionsChecker.storagePermissions)
        if (needPermissions.isNotEmpty()) {
            // A rationale is shown first, and the system request is made only after the user
            // confirms it.
            storagePermissionsChecker.requestWithRationale(this,
                    "有新版安装包下载，需要获取您的手机存储权限后继续下载",
                    object : PermissionsChecker.PermissionCallback {
                        override fun onConfirm() {

                            requestPermissionsFromList(needPermissions, storagePermissionRequestCode)
                        }
                    }
            )
        } else {
            // With all permissions already held, the directory is prepared and the upgrade dialog
            // opens at once; its last argument is true when unknown-source installs are not
            // enabled.
            AppUtils.prepareDir()

            DialogUtils.showUpgradeDialog(this, versionInfo, true, !AppUtils.isUnknownSourceEnabled(this))
        }
    }
    private fun requestPermissionsFromList(list: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, list.toTypedArray(), requestCode)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results, including a cancelled scan, are ignored.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            101 -> {
                data?.let {
                    // The scanner returns the code under the barCode extra, which replaces the
                    // serial field.
                    findViewById<EditText>(R.id.termId).setText(it.extras?.getString("barCode"))
                }
            }
            else -> {
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scan checker's result is used for both request codes. Only a result of 2 or 1
        // leads to any action below.
        val permissionCheckResult = scanPermissionsChecker.handleRequestPermissionsResult(
                this, requestCode, permissions, grantResults)
        if (requestCode == storagePermissionRequestCode) {
            if (permissionCheckResult == PermissionsChecker.RESULT_GRANTED) {
                // Shows the same dialog as the no-missing-permissions path in
                // downloadWithPermission.
                DialogUtils.showUpgradeDialog(this, versionInfo, true, !AppUtils.isUnknownSourceEnabled(this))
            }
        } else if (requestCode == 120) {
            if (permissionCheckResult == PermissionsChecker.RESULT_GRANTED) {
                // Calls startScanWithPermission again, which checks the permissions once more
                // before opening the scanner.
                startScanWithPermission()
            } else if (permissionCheckResult == PermissionsChecker.RESULT_ASK_AGAIN) {
                requestPermissions(scanPermissionsChecker.scanPermissions, 120)
            }
        }
    }
}
