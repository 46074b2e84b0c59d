/*
 * Runs the phone-number sign-up screen: it gates the register button on four filled fields, sends
 * an SMS code, validates the form and posts the registration. The two password fields bypass the
 * system keyboard and open a CustomKeyboard popup instead. Every onResume also asks the server for
 * the newest app version, and for certain error codes it first refetches and decrypts a client
 * key, then retries the version check. A required upgrade goes through a storage-permission
 * request before the upgrade dialog is shown.
 */
package com.code.youpos.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import java.io.File

import io.reactivex.observers.DisposableObserver

import com.code.ldposyou.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.FindNewestVersion
import com.code.youpos.common.bean.GetClientPrivateKey
import com.code.youpos.common.bean.GetClientPrivateKeyBean
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt
import com.code.youpos.update.download.task.AdvertDownloadTask
import com.code.youpos.ui.activity.h5.HtmlViewActivity
import com.code.youpos.ui.view.CountdownButton
import com.code.youpos.ui.view.OnViewClickListener
import com.code.youpos.ui.view.DefineKeyboard.CustomKeyboard
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.SpanHelper
import com.code.youpos.util.StatusBarUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker

/**
 * Button state comes from four per-field flags set by text watchers, and validation runs again on
 * click, so both paths must agree on what a filled form is.
 */
class RegisteActivity : BaseActivity() {

    /**
     * Each flag is true while its field holds at least one character. The register button is
     * enabled only when all four are true.
     */
    var phoneFilled = false
    var codeFilled = false
    var passwordFilled = false
    var password2Filled = false

    /**
     * Only the popup opened most recently is kept here, because showKeyboardFor replaces it on
     * every open.
     */
    private var keyboardPopup: CustomKeyboard? = null
    private var countdownTimer: CountdownButton? = null
    private var upgradeInfo: AdvertDownloadTask? = null

    /**
     * Set when the version check returns needUpgrade 1. No dialog is shown in that case.
     */
    private var upgradeRequired: Boolean = false

    /**
     * handleAdvertIntent runs before super.onCreate. The activity still goes on to build its own
     * views after redirecting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        handleAdvertIntent()
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and the screen's appearance in recents while passwords
        // are on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        StatusBarUtils.setStatusBarDark(this, false)
        setContentView(R.layout.activity_registe)
        initViews()
    }

    /**
     * When the "clickAdvert" extra is true, the same intent, with its extras, is retargeted to
     * HtmlViewActivity and started.
     */
    private fun handleAdvertIntent() {
        if (intent.getBooleanExtra("clickAdvert", false)) {
            intent.setClass(this@RegisteActivity, HtmlViewActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The listener is only attached to the two password fields, whose onTouch consumes every
     * event, hence the accessibility lint suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        SpanHelper.setClickableSpan(findViewById<TextView>(R.id.tvYinsi), "我已阅读并同意", R.color.c_C8A063)
        countdownTimer = CountdownButton(60, "%sS", "获取验证码")
        countdownTimer!!.bindButton(findViewById(R.id.btn_sms))
        findViewById<EditText>(R.id.user_name).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.clearAccount).setOnClickListener(clickListener)
        // Restores the agreement checkbox from storage, which register() sets to true after a
        // successful sign-up.
        val agreed = ChanJetApplication.storage.getBoolean("check_xuan", false)
        findViewById<CheckBox>(R.id.check_xuan).isChecked = agreed
        findViewById<Button>(R.id.btn_reg).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_sms).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.login_).setOnClickListener(clickListener)
        // Each watcher captures the view it is attached to, so afterTextChanged can tell which
        // flag to update.
        findViewById<EditText>(R.id.user_name).addTextChangedListener(createTextWatcher(findViewById(R.id.user_name)))
        findViewById<EditText>(R.id.user_msgcode).addTextChangedListener(createTextWatcher(findViewById(R.id.user_msgcode)))
        findViewById<SelfEditText>(R.id.user_password).addTextChangedListener(createTextWatcher(findViewById(R.id.user_password)))
        findViewById<SelfEditText>(R.id.user_password2).addTextChangedListener(createTextWatcher(findViewById(R.id.user_password2)))
        // The login screen's SMS step hands on the mobile and the code it verified, once the
        // watchers can see them.
        findViewById<EditText>(R.id.user_name).setText(intent.getStringExtra("mobile"))
        findViewById<EditText>(R.id.user_msgcode).setText(intent.getStringExtra("verifyCode"))
        setupSecureEditText(findViewById(R.id.user_password))
        setupSecureEditText(findViewById(R.id.user_password2))
    }

    /**
     * The returned watcher compares its captured view against each of the four fields and updates
     * only the matching flag. Example: with phone and code typed but password2 empty, the AND
     * below is false and the button stays disabled.
     */
    private fun createTextWatcher(view: View): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                when (view) {
                    findViewById<EditText>(R.id.user_name) -> phoneFilled = (editable.length > 0)
                    findViewById<EditText>(R.id.user_msgcode) -> codeFilled = editable.length > 0
                    findViewById<SelfEditText>(R.id.user_password) -> passwordFilled = editable.length > 0
                    findViewById<SelfEditText>(R.id.user_password2) -> password2Filled = editable.length > 0
                }
                // Recomputed after every edit, so clearing any field disables the button again.
                findViewById<Button>(R.id.btn_reg).isEnabled = (
                        phoneFilled && codeFilled && passwordFilled && password2Filled)
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }
        }
    }

    /**
     * Text selection, long-press and the selection action menu are switched off for a password
     * field, so its content cannot be copied out.
     */
    private fun setupSecureEditText(editText: SelfEditText) {
        editText.setTextIsSelectable(false)
        editText.isLongClickable = false
        editText.customSelectionActionModeCallback = SelectionCallback()
        // Returning true consumes every touch, so the EditText's own handling (cursor placement,
        // system keyboard) never runs. Only ACTION_UP reacts, by opening the custom keyboard.
        editText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                    }
                    MotionEvent.ACTION_UP -> showKeyboardFor(editText)
                }
                return true
            }
        })
        // Losing focus dismisses the popup and makes the field unfocusable until the next touch.
        // Gaining focus hides any system soft keyboard so it cannot overlap the popup.
        editText.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
            if (view == editText) {
                if (!focused) {
                    hideKeyboardPopup()
                    editText.setFocusable(false)
                } else {
                    closeInput(editText)
                    editText.setFocusable(true)
                }
            }
        }
    }

    /**
     * Hides the system IME, makes the field focusable again (the focus listener may have turned
     * that off), focuses it, then opens a fresh CustomKeyboard bound to it.
     */
    private fun showKeyboardFor(text: SelfEditText) {
        closeInput(text)
        text.setFocusable(true)
        text.setFocusableInTouchMode(true)
        text.requestFocus()
        // A new popup is built on each call; the one showing before is dismissed first.
        hideKeyboardPopup()
        keyboardPopup = CustomKeyboard(this, null, text)
        keyboardPopup?.show()
    }

    /**
     * Dismisses only the popup currently held, and only if it is showing. It does nothing when no
     * popup was ever created.
     */
    private fun hideKeyboardPopup() {
        if (keyboardPopup != null) {
            if (keyboardPopup!!.isShowing()) {
                keyboardPopup!!.dismiss()
            }
        }
    }

    /**
     * Request code that tags the storage-permission request, matched in
     * onRequestPermissionsResult.
     */
    private val permissionRequestCode = 122
    private val permissionsChecker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }

    /**
     * A single listener serves every clickable view and dispatches on view id.
     */
    private val clickListener: OnViewClickListener = object : OnViewClickListener() {
        override fun onViewClick(view: View) {
            when (view.id) {
                // Checks run in order and the first failure shows its message and returns: phone
                // length, phone empty, password empty, confirmation empty, passwords equal, code
                // exactly 6 characters, agreement checked.
                R.id.btn_reg -> {
                    if (!checkMobileValid())
                        return
                    val name = findViewById<EditText>(R.id.user_name)
                    if (StringUtils.isEmpty(name.text.toString())) {
                        showMessage("请输入手机号")
                        return
                    }
                    val password = findViewById<SelfEditText>(R.id.user_password)
                    if (StringUtils.isEmpty(password.text.toString())) {
                        showMessage("请输入密码")
                        return
                    }
                    val confirm = findViewById<SelfEditText>(R.id.user_password2)
                    if (StringUtils.isEmpty(confirm.text.toString())) {
                        showMessage("请再次输入密码")
                        return
                    }
                    // Compares what both password fields hold (the visible text is masked);
                    // register() sends the same getPasses().
                    if (findViewById<SelfEditText>(R.id.user_password).getPasses() != findViewById<SelfEditText>(R.id.user_password2).getPasses()) {
                        showMessage("输入的密码不一致，请重新输入")
                        return
                    }
                    // The code must be exactly 6 characters. Example: "12345" is rejected, while
                    // "123456" passes. Content is not checked for digits.
                    if (StringUtils.isEmpty(findViewById<EditText>(R.id.user_msgcode).text.toString()) || (findViewById<EditText>(R.id.user_msgcode).text.toString()).length != 6) {
                        showMessage("请输入正确的验证码")
                        return
                    }
                    val checkBox = findViewById<CheckBox>(R.id.check_xuan)
                    if (!checkBox.isChecked) {
                        showMessage("请阅读协议并勾选")
                        return
                    }
                    // Reached only when every check above has passed.
                    register()
                }

                // A code is requested only for an 11-character phone. The countdown starts only
                // after the server reports success, so a failed send leaves the button usable.
                R.id.btn_sms -> {
                    if (checkMobileValid()) {
                        val param = HashMap<String, String?>()
                        param["mobile"] = findViewById<EditText>(R.id.user_name).text.toString()
                        addDisposable(NetWorks.verifyCodeSend(param, object : CommDataObserver<CommonData>(this@RegisteActivity) {
                            override fun onSuccess(bean: CommonData?) {
                                // Starts the 60-count timer bound to btn_sms in initViews.
                                countdownTimer!!.start()
                                showMessage("验证码已发送，请注意查收！")
                            }
                        }))
                    }
                }

                // Re-enables focus on the phone field and asks the system IME to show for it.
                R.id.user_name -> {
                    findViewById<EditText>(R.id.user_name).setFocusable(true)
                    findViewById<EditText>(R.id.user_name).setFocusableInTouchMode(true)
                    findViewById<EditText>(R.id.user_name).requestFocus()
                    openInput(findViewById(R.id.user_name))
                }

                // These two ids are not registered with clickListener in initViews, so the
                // password fields open the keyboard through their touch listener instead.
                R.id.user_password -> showKeyboardFor(findViewById(R.id.user_password))

                R.id.user_password2 -> showKeyboardFor(findViewById(R.id.user_password2))

                // Clears the phone and both password fields, including each SelfEditText's
                // internal password. The SMS code field is left as it is.
                R.id.clearAccount -> {
                    findViewById<EditText>(R.id.user_name).setText("")
                    findViewById<SelfEditText>(R.id.user_password).setText("")
                    findViewById<SelfEditText>(R.id.user_password).clearPasses()
                    findViewById<SelfEditText>(R.id.user_password2).setText("")
                    findViewById<SelfEditText>(R.id.user_password2).clearPasses()
                }

                // Returns to whichever activity started this screen.
                R.id.login_ -> finish()
            }
        }
    }

    /**
     * 检查手机号格式
     */
    private fun checkMobileValid(): Boolean {
        // Only length is checked: exactly 11 characters. Example: a 10-digit entry shows the
        // message and returns false.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.user_name).text.toString())
                || (findViewById<EditText>(R.id.user_name).text.toString()).length != 11) {
            showMessage("请输入正确的手机号！")
            return false
        }
        return true
    }

    /**
     * Sends the phone number, the trimmed code and the password from getPasses(). Only the success
     * path is handled here.
     */
    private fun register() {
        val mobile = findViewById<EditText>(R.id.user_name)
        val code = findViewById<EditText>(R.id.user_msgcode).text.toString()
        val password = findViewById<SelfEditText>(R.id.user_password)
        // addDisposable ties the request to the activity, as with every other network call in
        // this class.
        addDisposable(NetWorks.registerNew(mapOf("mobile" to mobile.text.toString(),
                "verifyCode" to code.trim(),
                "password" to password.getPasses()),
                object : CommDataObserver<CommonData>(this) {

                    // On success the agreement flag is stored and the phone number is saved to
                    // AppConfig.savedAccount before this screen returns to (or starts)
                    // LoginAndRegActivity and finishes.
                    override fun onSuccess(bean: CommonData?) {
                        showMessage("注册成功")
                        // Pre-checks the agreement box the next time this screen opens.
                        ChanJetApplication.storage.putBoolean("check_xuan", true)
                        AppConfig.savedAccount = findViewById<EditText>(R.id.user_name).text.toString()
                        // Started for a result by the login screen's SMS step: return to it.
                        if (callingActivity != null) setResult(RESULT_OK) else startActivity(Intent(this@RegisteActivity, LoginAndRegActivity::class.java))
                        finish()
                    }
                }))

    }

    /**
     * Every resume marks the user as logged out, both in AppConfig and in storage.
     */
    override fun onResume() {
        super.onResume()
        AppConfig.isLoggedIn = false
        ChanJetApplication.storage.putBoolean("is_login", false)
        // savedAccount is used once: it fills the phone field and is then set to null, and any
        // password left in the field is wiped.
        if (!StringUtils.isEmpty(AppConfig.savedAccount)) {
            findViewById<EditText>(R.id.user_name).setText(AppConfig.savedAccount)
            AppConfig.savedAccount = null
            findViewById<SelfEditText>(R.id.user_password).setText("")
            findViewById<SelfEditText>(R.id.user_password).clearPasses()
        }
        // The version check runs on every resume, not only on first creation.
        checkUpgrade()
    }

    /**
     * Stops the SMS countdown so it does not keep running after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownTimer!!.cancel()
    }

    /**
     * Sends the current version name with fixed fileType and fileVersionType values. The response
     * decides whether an upgrade is flagged or offered.
     */
    private fun checkUpgrade() {
        val params = HashMap<String, String>()
        params["version"] = AppUtils.getAppVersionName(applicationContext)
        params["fileType"] = "10"
        params["fileVersionType"] = "1"
        // The two extra boolean arguments configure this observer differently from the default one
        // used for SMS and registration.
        addDisposable(NetWorks.FindNewestVersion(params, object : CommDataObserver<FindNewestVersion>(this, false, true) {
            override fun onSuccess(bean: FindNewestVersion) {
                upgradeInfo = AdvertDownloadTask(bean.filePath)
                // Only the last path segment of fileName is kept. Example: "files/pos" gives
                // apkDir + "pos.apk".
                upgradeInfo!!.savePath = AppConstants.apkDir + File(bean.fileName.toString()).name + ".apk"
                upgradeInfo!!.upgradeDescription = bean.upgradeDescription
                upgradeInfo!!.fileVersion = bean.fileVersion
                // needUpgrade 1 only sets the flag. needUpgrade 2 goes straight to the permission
                // check and dialog. Any other value leaves the prepared upgradeInfo unused.
                if (bean.needUpgrade == 1) {
                    upgradeRequired = true
                } else if (bean.needUpgrade == 2) {
                    ensurePermissionsAndInstall()
                }
            }

            // For the three listed codes, the stored client key is blanked and refetched, and a
            // successful fetch calls checkUpgrade again. So each such error costs one extra round
            // trip.
            override fun onErrorOprate(errorData: CommonData) {
                super.onErrorOprate(errorData)
                if (errorData.code == "03000350" || errorData.code == "03000001" || errorData.code == "03000002") {
                    hideLoading()
                    ChanJetApplication.storage.putString("client_value", "")
                    fetchClientPrivateKey()
                }
            }
        }))
    }

    /**
     * Requests whatever storage permissions are missing. When none are missing it shows the
     * upgrade dialog at once, unless the activity is finishing. The last argument is true when
     * package installs are not yet allowed.
     */
    fun ensurePermissionsAndInstall() {
        val neededPermissions = permissionsChecker.storagePermissions
        val deniedPermissions = permissionsChecker.findDeniedPermissions(*neededPermissions)
        if (!deniedPermissions.isEmpty()) {
            requestPermissionList(deniedPermissions, permissionRequestCode)
        } else {
            if (!isFinishing) {
                DialogUtils.showUpgradeDialog(this, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this))
            }
        }
    }

    /**
     * Replaces the stored intent so a later getIntent() reads the newest extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        getIntent().putExtras(intent)
    }

    /**
     * The list is converted to an array because the platform request API takes one.
     */
    private fun requestPermissionList(missingPermissions: List<String?>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), requestCode)
    }

    /**
     * The result of handleRequestPermissionsResult is always computed, but the dialog follows
     * only for this screen's request code and a result of RESULT_GRANTED or RESULT_ASK_AGAIN.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (result == PermissionsChecker.RESULT_GRANTED || result == PermissionsChecker.RESULT_ASK_AGAIN) {
                if (!isFinishing) {
                    DialogUtils.showUpgradeDialog(this, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this))
                }
            }
        }
    }

    /**
     * Hides the system soft keyboard attached to the window of v.
     */
    fun closeInput(v: View) {
        val imm = this@RegisteActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0) //隐藏键盘
    }

    /**
     * 弹出键盘
     *
     * @param v 弹出键盘的目标 view
     */
    fun openInput(v: View) {
        // SHOW_IMPLICIT asks the IME to show without forcing it, so the system may decline.
        val imm = this@RegisteActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The request is built from the device number, an SM2-encrypted DES key and an SM4 signature
     * of the device number, plus fixed type fields. If encryption throws, the error is printed and
     * the request still goes out with the fields set before the failure.
     */
    private fun fetchClientPrivateKey() {
        try {
            val params = HashMap<String, String>()
            val deviceNo = StringUtils.getDeviceNo()
            params["deviceNo"] = deviceNo
            try {
                params["masterKey"] = SMEncrypt.SM2Enc(AppConfig.getMasterKey())
                params["applicationType"] = "1"
                params["osType"] = "1"
                params["appVersion"] = AppUtils.getAppVersionName(this)
                params["sign"] = SMEncrypt.SM4Enc(deviceNo, AppConfig.getMasterKey())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Uses a bare DisposableObserver instead of CommDataObserver, so errors are handled only by
            // onError below.
            addDisposable(NetWorks.GetClientPrivateKey((params), object : DisposableObserver<GetClientPrivateKeyBean>() {
                override fun onNext(response: GetClientPrivateKeyBean) {
                    try {
                        val bean: GetClientPrivateKey = response.data
                        // The returned key is SM4-decrypted with the same DES key used to sign the
                        // request, then cached in AppConfig and in storage with the time it was
                        // fetched.
                        AppConfig.clientKey = SMEncrypt.SM4Dec(bean.key, AppConfig.getMasterKey())
                        ChanJetApplication.storage.putString("client_value", AppConfig.clientKey)//获取client key
                        ChanJetApplication.storage.putLong("client_time", System.currentTimeMillis())//获取client key的时间
                        // Retries the version check now that a client key is stored, which closes
                        // the loop started in onErrorOprate.
                        checkUpgrade()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Any request failure just shows the throwable's message. The stored key stays
                // blank.
                override fun onError(e: Throwable) {
                    showMessage(e.message)
                }

                override fun onComplete() {
                }
            }))
        } catch (e: Throwable) {
            // Any throwable from building or subscribing is rethrown unchanged to the caller.
            throw e
        }
    }

    // 禁用密码框的文本选择菜单
    private class SelectionCallback : ActionMode.Callback {
        /**
         * Returning false here cancels the action mode, so no copy, cut or paste menu appears on
         * the password fields.
         */
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }
}
