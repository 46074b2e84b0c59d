/*
 * Runs a nine-dot gesture lock screen in three modes picked by the "actionType" extra: 1 sets a
 * gesture, 2 logs in with one, and 3 sets one and then opens the main screen. In modes 1 and 3,
 * SetGestureCallback takes two matching drawings and changePassword saves the gesture on the
 * server. In mode 2, onCreate clears the login state and starts a version check, and
 * LoginGestureCallback sends the gesture to login. A successful login runs verifyAndRoute, which
 * opens MainActivity or an authentication screen. Failed attempts are counted in storage per user,
 * and an upgrade found by the version check is handed to MainActivity or shown as a dialog.
 */
package com.code.youpos.ui.activity.login

import io.reactivex.observers.DisposableObserver
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.code.ldposyou.R
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.update.download.task.AdvertDownloadTask
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.FindNewestVersion
import com.code.youpos.common.bean.GetClientPrivateKeyBean
import com.code.youpos.common.bean.UserBaseInfo
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.threelib.retrofit.rsa.GsonUtil
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct
import com.code.youpos.ui.activity.auth.c1.C1AuthIdentityAct
import com.code.youpos.ui.activity.auth.c1.C1AuthOpenMerAct
import com.code.youpos.ui.activity.auth.c1.C1AuthRealFaceAct
import com.code.youpos.ui.activity.auth.c1.C1AuthResultAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseOpenAccAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseResultAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseSettleInfoAct
import com.code.youpos.ui.activity.h5.HtmlViewActivity
import com.code.youpos.ui.view.Lock9View
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.OnViewClickListener

import java.util.HashMap

class ActivityLockviewActivity : BaseActivity() {

    /**
     * Account name sent as loginCode. It is also the suffix of the "lock_status" and "lock_count"
     * storage keys, so each account has its own lock flag and failure count. It comes from the
     * "name" extra, or from the decrypted "user_names" value when that extra is empty.
     */
    private var userName: String? = null
    /**
     * Copied from the launch intent, refreshed in onNewIntent, and passed on with every start of
     * LoginAndRegActivity or MainActivity.
     */
    private var jgActionType: String? = null
    /**
     * Mode values compared with the "actionType" extra. When the extra is missing, both onCreate
     * and initGestureView fall back to actionSetLock.
     */
    private val actionSetLock = 1
    private val actionLogin = 2
    private val actionLoginSet = 3
    /**
     * Drawings with fewer than four points are rejected, whether first or confirming.
     */
    private val minDrawCount = 4

    /**
     * Empty while the first drawing of a new gesture is awaited. Otherwise it holds the dot
     * indices joined as digits, for example points 0, 1, 2, 5 give "0125".
     */
    private var firstGesture = ""
    /**
     * Last completed drawing in set mode, and the value changePassword sends.
     */
    private var currentGesture = ""
    /**
     * Starts at 1 and is raised to at least the stored failure count before each increment in
     * login.
     */
    private var attemptCount = 1
    /**
     * Number of automatic resends of the client key request after errors. It goes back to 0 on
     * success or after giving up.
     */
    private var keyRetryCount = 0
    /**
     * Stays 0 until initGestureView copies the mode from the intent.
     */
    private var actionType = 0

    /**
     * Built by checkAppVersion from the server reply, and read by openMainActivity and the upgrade
     * dialog.
     */
    private var upgradeInfo: AdvertDownloadTask? = null
    /**
     * True only when the server reports needUpgrade 1; openMainActivity then adds the upgrade
     * extras.
     */
    private var upgradeRequired = false
    /**
     * Request code that lets onRequestPermissionsResult recognise the storage request made from
     * installUpdate.
     */
    private val permissionRequestCode = 0x7A

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. When the intent asks for an advert, the HtmlViewActivity
        // screen is started, and this screen still goes on with its own setup.
        handleAdvertIntent()
        super.onCreate(savedInstanceState)
        jgActionType = intent.getStringExtra("JGactionType")
        // FLAG_SECURE keeps the gesture grid out of screenshots and screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        ActivityManager.getInstance().addActivity(this)
        setContentView(R.layout.activity_lockview)
        // In gesture-login mode the login state is cleared and the version is checked.
        if (intent.getIntExtra("actionType", actionSetLock) == actionLogin) {
            AppConfig.isLoggedIn = false
            ChanJetApplication.storage.putBoolean("is_login", false)
            checkAppVersion()
        }
        // initGestureView reads the mode again and wires the grid, so it must run after
        // setContentView.
        initGestureView()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the intent and jgActionType are refreshed here. actionType, userName and the views keep
     * the values from onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        jgActionType = intent.getStringExtra("JGactionType")
        getIntent().putExtras(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionStatus = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        // The upgrade dialog appears only for the request made by installUpdate, only when
        // handleRequestPermissionsResult returns RESULT_GRANTED, and only while the activity is not finishing.
        if (requestCode == permissionRequestCode && permissionStatus == PermissionsChecker.RESULT_GRANTED && !isFinishing) {
            DialogUtils.showUpgradeDialog(this, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this))
        }
    }

    /**
     * super.onBackPressed runs first, then the mode decides what follows: login mode returns to
     * account login, mode 3 still opens MainActivity, and other modes finish. The top bar's back
     * button also comes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (actionType == actionLogin) {
            startActivity(Intent(this, LoginAndRegActivity::class.java).putExtra("JGactionType", jgActionType))
            finish()
        } else if (actionType == actionLoginSet) {
            openMainActivity()
        } else {
            finish()
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun initGestureView() {
        actionType = intent.getIntExtra("actionType", actionSetLock)
        userName = intent.getStringExtra("name")
        if (StringUtils.isEmpty(userName)) {
            userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
        }
        findViewById<TopView>(R.id.top_view).setOnclick(viewClickListener)
        findViewById<TextView>(R.id.text_password).setOnClickListener(viewClickListener)
        findViewById<Button>(R.id.btn_click).setOnClickListener(viewClickListener)

        // Both set modes share SetGestureCallback. Login mode attaches LoginGestureCallback inside
        // its own branch below.
        if (actionType == actionSetLock || actionType == actionLoginSet) {
            findViewById<Lock9View>(R.id.lock_9_view).setGestureCallback(SetGestureCallback())
        }

        when (actionType) {
            actionSetLock -> {
                findViewById<TopView>(R.id.top_view).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_login_type).visibility = View.GONE
                findViewById<TextView>(R.id.hint_tv).visibility = View.GONE
                findViewById<TextView>(R.id.toast_desc_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.hint_tv).setText(R.string.please_draw_lock)
                findViewById<TopView>(R.id.top_view).setTitleText(getString(R.string.title_setlock))
            }
            actionLogin -> {
                findViewById<TopView>(R.id.top_view).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_login_type).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_click).visibility = View.GONE
                val msg = resources.getString(R.string.lock_login_account)
                // Puts the masked account, from StringUtils.maskAccount, into the
                // lock_login_account format string.
                findViewById<TextView>(R.id.hint_tv).text = String.format(msg, StringUtils.maskAccount(userName))
                findViewById<TextView>(R.id.hint_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.toast_desc_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.hint_desc_tv).text = getString(R.string.please_draw_locklogin)
                findViewById<TopView>(R.id.top_view).setTitleText(getString(R.string.title_locklogin))
                // The back arrow is hidden in login mode, so leaving goes through the system back
                // key or the password link.
                findViewById<TopView>(R.id.top_view).setBack_isvisble(false)
                findViewById<Lock9View>(R.id.lock_9_view).setGestureCallback(LoginGestureCallback())
            }
            actionLoginSet -> {
                findViewById<TopView>(R.id.top_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_loginset).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_login_type).visibility = View.GONE
                findViewById<TextView>(R.id.hint_tv).visibility = View.GONE
                findViewById<TextView>(R.id.toast_desc_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.hint_desc_tv).text = getString(R.string.please_draw_lock)
                findViewById<TextView>(R.id.hint_tv).setText(R.string.please_draw_lockpic)
                findViewById<TopView>(R.id.top_view).setTitleText(getString(R.string.title_locklogin))
            }
        }
    }

    /**
     * One listener for the top bar back view, the reset button and the link that switches to
     * account and password login.
     */
    private val viewClickListener = object : OnViewClickListener() {
        override fun onViewClick(view: View) {
            when (view.id) {
                R.id.back -> onBackPressed()
                R.id.btn_click -> resetGesture()
                R.id.text_password -> {
                    startActivity(Intent(this@ActivityLockviewActivity, LoginAndRegActivity::class.java)
                        .putExtra("JGactionType", jgActionType))
                    finish()
                }
            }
        }
    }

    /**
     * Called after a gesture login succeeds. It loads merchant info and then picks the next screen
     * from isTerminal, isRegistered, accessNode and gradeMerchLevel. For example, isTerminal "1"
     * and isRegistered "1" open MainActivity at once, whatever the node is.
     */
    private fun verifyAndRoute() {
        TokenManager.getInstance().loadMerchantInfo(this, object : ResultCallback {
            override fun onSuccess(data: Any) {
                hideLoading()
                if ("1" == AppConfig.merchantInformation.isTerminal &&
                    "1" == AppConfig.merchantInformation.isRegistered
                ) {
                    openMainActivity()
                    return
                }
                // A null or empty accessNode becomes "", which falls into the empty else branch,
                // so no screen is opened and the lock screen stays.
                val nodeCode = if (StringUtils.isEmpty(AppConfig.merchantInformation.accessNode)) {
                    ""
                } else {
                    AppConfig.merchantInformation.accessNode
                }
                when (nodeCode) {
                    "0" -> {
                        startActivity(
                            Intent(this@ActivityLockviewActivity, C1AuthIdentityAct::class.java)
                                .putExtra("mobile", AppConfig.merchantInformation.mobile)
                                .putExtra("isAllowComparison", "1" == AppConfig.merchantInformation.isAllowComparison)
                        )
                    }
                    "1" -> {
                        if ("1" == AppConfig.merchantInformation.isTerminal) {
                            openMainActivity()
                        } else {
                            openActivity(C1AuthResultAct::class.java)
                        }
                    }
                    "2", "3", "6" -> {
                        // Level "3" leads to the C1 screens, and any other level leads to the
                        // enterprise screens. The "a", "b" and "S" nodes below follow the same
                        // rule.
                        if ("3" == AppConfig.merchantInformation.gradeMerchLevel) {
                            openActivity(C1AuthResultAct::class.java)
                        } else {
                            openActivity(EnterPriseResultAct::class.java) // 企业
                        }
                    }
                    "4" -> {
                        startActivity(
                            Intent(this@ActivityLockviewActivity, C1AuthRealFaceAct::class.java)
                                .putExtra("isAllowComparison", "1" == AppConfig.merchantInformation.isAllowComparison)
                                .putExtra("eName", AppConfig.merchantInformation.legalName)
                        )
                    }
                    "5" -> openActivity(C1AuthOpenMerAct::class.java)
                    "7" -> openActivity(EnterPriseSettleInfoAct::class.java)
                    "8", "L" -> openActivity(EnterPriseOpenAccAct::class.java)
                    "a", "b", "S" -> {
                        if ("3" == AppConfig.merchantInformation.gradeMerchLevel) {
                            startActivity(
                                Intent(this@ActivityLockviewActivity, C1AuthAgreeAct::class.java)
                                    .putExtra("level", AppConfig.merchantInformation.gradeMerchLevel)
                                    .putExtra("mobile", AppConfig.merchantInformation.mobile)
                            )
                        } else {
                            openActivity(EnterPriseResultAct::class.java) // 企业
                        }
                    }
                    else -> {}
                }
            }

            // On failure only the loading indicator is hidden; the user stays on the lock screen
            // and can draw again.
            override fun onFailure(isCustom: Boolean, message: String) {
                hideLoading()
            }
        })
    }

    /**
     * Clears both stored drawings, so the next drawing counts as a first one. Mode 3 gets back its
     * own hint text. The reset button that calls this is enabled once a valid first drawing is
     * stored.
     */
    private fun resetGesture() {
        firstGesture = ""
        currentGesture = ""
        if (actionType == actionLoginSet) {
            findViewById<TextView>(R.id.hint_desc_tv).setText(R.string.please_draw_lockpic)
        } else {
            findViewById<TextView>(R.id.hint_desc_tv).setText(R.string.please_draw_lock)
        }
        findViewById<Lock9View>(R.id.lock_9_view).reset()
    }

    /**
     * Messages appear in the inline toast_desc_tv line rather than as system toasts. It starts
     * INVISIBLE in every mode and becomes visible on the first message.
     */
    private fun showToastRes(resId: Int) {
        findViewById<TextView>(R.id.toast_desc_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toast_desc_tv).text = getString(resId)
    }

    private fun showToast(text: String) {
        findViewById<TextView>(R.id.toast_desc_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toast_desc_tv).text = text
    }

    /**
     * Sends currentGesture as newPassword. On success it marks the lock as on for this user and
     * sets the user's failure count back to 0, then opens MainActivity in mode 3 or just finishes
     * in mode 1.
     */
    private fun changePassword() {
        val params = HashMap<String, String>()
        params["newPassword"] = currentGesture
        addDisposable(NetWorks.Gesture_change(params,
            object : CommDataObserver<CommonData>(this) {
                override fun onSuccess(commonData: CommonData) {
                    showMessage("设置" + commonData.getMessage())
                    ChanJetApplication.storage.putBoolean("lock_status$userName", true)
                    ChanJetApplication.storage.putInt("lock_count$userName", 0)
                    if (actionType == actionLoginSet) {
                        openMainActivity()
                    } else {
                        finish()
                    }
                }
            }
        ))
    }

    /**
     * Two-step entry. It returns true for each rejected drawing and false when a drawing is
     * accepted. Example: "0125" is stored as the first drawing; a second "0125" matches and calls
     * changePassword, while a second "012" or "0126" clears firstGesture, so entry starts over.
     */
    inner class SetGestureCallback : Lock9View.GestureCallback {
        override fun onGestureUpdate(gestureArray: IntArray) {}

        override fun onGestureComplete(gestureArray: IntArray): Boolean {
            val gesture = StringBuilder()
            for (item in gestureArray) {
                gesture.append(item)
            }
            // Set for rejected drawings too; changePassword reads this field, not firstGesture.
            currentGesture = gesture.toString()
            if (StringUtils.isEmpty(firstGesture)) {
                if (gestureArray.size < minDrawCount) {
                    showToastRes(R.string.draw_minvalue)
                    return true
                } else {
                    // The reset button becomes usable only once a valid first drawing exists.
                    findViewById<Button>(R.id.btn_click).isEnabled = true
                    showToastRes((R.string.please_draw_lockagain))
                    firstGesture = gesture.toString()
                    return false
                }
            } else {
                if (gestureArray.size < minDrawCount) {
                    firstGesture = ""
                    showToastRes(R.string.draw_minvalue)
                    return true
                }
                if (currentGesture != firstGesture) {
                    firstGesture = ""
                    showToastRes(R.string.draw_notsame)
                    return true
                }
            }
            changePassword()
            return false
        }
    }

    /**
     * Sends each completed drawing as a login attempt unless the stored failure count for this
     * user is above 5. It always returns false.
     */
    inner class LoginGestureCallback : Lock9View.GestureCallback {
        override fun onGestureUpdate(gestureArray: IntArray) {}

        override fun onGestureComplete(gestureArray: IntArray): Boolean {
            // Once the stored count reaches 6, no request is sent and the user is told to switch
            // to account and password login.
            if (ChanJetApplication.storage.getInt("lock_count$userName") > 5) {
                showMessage("请切换为账号密码登录")
            } else {
                val gesture = StringBuilder()
                for (item in gestureArray) {
                    gesture.append(item)
                }
                // This local value hides the field of the same name, so a login drawing leaves the
                // set-mode state alone.
                val currentGesture = gesture.toString()
                login(currentGesture)
            }
            return false
        }
    }

    /**
     * Opens MainActivity with jgActionType and finishes this screen. When upgradeRequired is set,
     * the upgrade details go along as extras, and upgradeInfo is set in the same callback that
     * sets the flag.
     */
    private fun openMainActivity() {
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        intent.putExtra("JGactionType", jgActionType)
        if (upgradeRequired) {
            intent.putExtra("isServiceUpdate", true)
            intent.putExtra("version_desc", upgradeInfo!!.upgradeDescription)
            intent.putExtra("version_no", upgradeInfo!!.fileVersion)
            intent.putExtra("download_url", upgradeInfo!!.downloadUrl)
            intent.putExtra("name", upgradeInfo!!.fileName)
        } else {
            intent.putExtra("isServiceUpdate", false)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Asks the server for the newest version of the current version name. A reply with needUpgrade
     * 1 only sets upgradeRequired, leaving the prompt to MainActivity. A reply with 2 calls
     * installUpdate at once. Any other value builds upgradeInfo and does nothing more.
     */
    private fun checkAppVersion() {
        val params = HashMap<String, String>()
        params["version"] = AppUtils.getAppVersionName(this)
        params["fileType"] = "10"
        params["fileVersionType"] = "1"
        addDisposable(NetWorks.FindNewestVersion(params, object : CommDataObserver<FindNewestVersion>(this, false) {
            override fun onSuccess(findNewestVersion: FindNewestVersion) {
                upgradeInfo = AdvertDownloadTask(findNewestVersion.filePath)
                // The APK path is apkDir plus the file name plus ".apk", for example the name
                // "pos" gives apkDir + "pos.apk".
                upgradeInfo!!.savePath =
                    AppConstants.apkDir + findNewestVersion.fileName + ".apk"
                upgradeInfo!!.upgradeDescription = findNewestVersion.upgradeDescription
                upgradeInfo!!.fileVersion = findNewestVersion.fileVersion
                if (findNewestVersion.needUpgrade == 1) {
                    upgradeRequired = true
                } else if (findNewestVersion.needUpgrade == 2) {
                    installUpdate()
                }
            }
        }))
    }

    /**
     * Shows the upgrade dialog straight away when storage permissions are granted. Otherwise the
     * dialog waits for onRequestPermissionsResult.
     */
    fun installUpdate() {
        val storagePermissions = permissionsChecker.storagePermissions
        val deniedPermissions = permissionsChecker.findDeniedPermissions(*storagePermissions)
        // When storage permissions are missing, the checker shows the explanation first. The
        // system request follows only after onConfirm, and its result arrives in
        // onRequestPermissionsResult with permissionRequestCode.
        if (deniedPermissions.isNotEmpty()) {
            permissionsChecker.requestWithRationale(this,
                "有新版安装包下载，需要获取您的手机存储权限后继续下载",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissions(deniedPermissions, permissionRequestCode)
                    }
                })
        } else {
            if (!isFinishing) {
                // The download directory is prepared before the dialog is shown. The last argument
                // is true when installs from unknown sources are not enabled.
                AppUtils.prepareDir()
                DialogUtils.showUpgradeDialog(this@ActivityLockviewActivity, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this@ActivityLockviewActivity))
            }
        }
    }

    /**
     * Gesture login request. "is_login" is set to false before sending, so any reply except "00"
     * leaves the stored state logged out.
     */
    private fun login(gesture: String?) {
        try {
            ChanJetApplication.storage.putBoolean("is_login", false)
            showLoading("正在登录...")
            val requestMap = HashMap<String, String?>()
            requestMap["loginCode"] = userName
            requestMap["password"] = gesture
            requestMap["loginType"] = "3" // 3手势密码登入
            addDisposable(NetWorks.LoginPost(requestMap, object : DisposableObserver<CommonData>() {
                // A plain DisposableObserver is used, so network errors only hide the loading
                // indicator and show nothing to the user.
                override fun onComplete() {
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                }

                override fun onNext(commonData: CommonData) {
                    if ("00" == commonData.getCode()) {
                        // The reply is turned into UserBaseInfo and stored under "sessionid"
                        // before verifyAndRoute runs.
                        AppConfig.userBaseInfo = GsonUtil.gsonToObject(commonData, UserBaseInfo::class.java)
                        AppConfig.isLoggedIn = true
                        ChanJetApplication.storage.putBoolean("is_login", true)
                        ChanJetApplication.storage.putObject("sessionid", AppConfig.userBaseInfo)
                        verifyAndRoute()
                    } else if ("05010262" == commonData.getCode() || "-100000" == commonData.getCode()) {
                        showMessage(commonData.getMessage())
                        // The count goes on from the one stored by an earlier lock screen.
                        attemptCount = maxOf(attemptCount, ChanJetApplication.storage.getInt("lock_count$userName")) + 1
                        // Example: stored count 0 and attemptCount 1 give 2, so the message shows
                        // 4 tries left and 2 is stored. The next failure gives max(2, 2) + 1 = 3,
                        // showing 3 tries left. Values of 6 or more show 0.
                        showToast("密码错误，还可以输入${if (6 - attemptCount > 0) {6 - attemptCount} else 0}次")
                        ChanJetApplication.storage.putInt("lock_count$userName", attemptCount)
                    } else if (commonData.getCode() == "03000350" || commonData.getCode() == "03000001" || commonData.getCode() == "03000002") { // 重新请求密钥
                        // The stored client key is cleared and a new one is fetched; the user has
                        // to draw the gesture again after it arrives.
                        ChanJetApplication.storage.putString("client_value", "")
                        fetchClientPrivateKey(true)
                        showMessage("请重试...")
                    } else if (commonData.getCode() == "03000077") {
                        showMessage("登录接口:会话为空或已失效，请重试...")
                        ChanJetApplication.storage.putBoolean("is_login", false)
                    } else {
                        showMessage(commonData.getMessage())
                    }
                }
            }))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests a new client key for this device. The master key is SM2-encrypted, and the device
     * number is SM4-encrypted with the master key as the sign. If building a field throws, the
     * request is still sent with the fields filled before the error.
     */
    private fun fetchClientPrivateKey(isForce: Boolean) {
        val params = HashMap<String, String>()
        try {
            val deviceNo = StringUtils.getDeviceNo()
            params["deviceNo"] = deviceNo
            params["masterKey"] =
                SMEncrypt.SM2Enc(AppConfig.getMasterKey())
            params["applicationType"] = "1"
            params["osType"] = "1"
            params["appVersion"] = AppUtils.getAppVersionName(this)
            params["sign"] = SMEncrypt.SM4Enc(deviceNo, AppConfig.getMasterKey())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addDisposable(NetWorks.GetClientPrivateKey(params, object : DisposableObserver<GetClientPrivateKeyBean>() {
            override fun onComplete() {}

            // A failed key request is sent again at most three times; then the error is shown.
            override fun onError(e: Throwable) {
                if (keyRetryCount < 3) {
                    keyRetryCount++
                    fetchClientPrivateKey(true)
                } else {
                    keyRetryCount = 0
                    showError(e)
                }
            }

            // The returned key is SM4-decrypted with the master key and kept in AppConfig and in
            // storage, with the time it was fetched. If decryption throws, the stored value stays
            // as it was.
            override fun onNext(response: GetClientPrivateKeyBean) {
                keyRetryCount = 0
                try {
                    AppConfig.clientKey =
                        SMEncrypt.SM4Dec(response.data.key, AppConfig.getMasterKey())
                    ChanJetApplication.storage
                        .putString("client_value", AppConfig.clientKey)
                    ChanJetApplication.storage.putLong("client_time",
                        System.currentTimeMillis()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }))
    }

    /**
     * Turns the list into the array that ActivityCompat.requestPermissions takes; the result
     * returns through onRequestPermissionsResult.
     */
    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(
            this,
            permissions.toTypedArray<String>(),
            requestCode
        )
    }

    /**
     * Public accessor for the jgActionType forwarded to the screens this activity starts.
     */
    fun getJgActionType(): String? {
        return jgActionType
    }

    /**
     * Retargets the launch intent itself, so HtmlViewActivity receives every extra this screen was
     * started with.
     */
    private fun handleAdvertIntent() {
        if (intent.getBooleanExtra("clickAdvert", false)) {
            intent.setClass(this, HtmlViewActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Created on first use with this activity. Its first use is in installUpdate or
     * onRequestPermissionsResult, both after onCreate.
     */
    private val permissionsChecker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
}
