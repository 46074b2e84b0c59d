/*
 * Runs a login screen with a password mode and an SMS mode, switched by the tab listeners through
 * applyPasswordLoginLayout, applySmsLoginLayout and the shared passwordLogin flag. On creation it
 * checks for a newer app version, and that answer sets upgradeInfo and upgradeRequired, which
 * enterApp and the permission result read later. A password login posts the credentials, then
 * loads merchant info in routeAfterLogin, which opens either an onboarding screen chosen by
 * accessNode or the app itself through enterApp. Three listed error codes from either request
 * clear the stored client key and call fetchClientPrivateKey, whose flag decides whether login or
 * the version check runs again. handleAdvertIntent runs before super.onCreate, and initViews runs
 * only after the layout and decorView are set.
 */
package com.code.youpos.ui.activity.login

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Selection
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.reactivex.observers.DisposableObserver

import com.code.youpos.R
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.StringUtils
import com.code.youpos.util.AppUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.util.SpanHelper
import com.code.youpos.util.DensityUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.PhoneUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.update.download.task.AdvertDownloadTask
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.FindNewestVersion
import com.code.youpos.common.bean.GetClientPrivateKeyBean
import com.code.youpos.common.bean.UserBaseInfo
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.threelib.retrofit.rsa.GsonUtil
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt
import com.code.youpos.ui.activity.MainActivity
import com.code.youpos.ui.activity.auth.SelectMerTypeAct
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct
import com.code.youpos.ui.activity.auth.c1.C1AuthOpenMerAct
import com.code.youpos.ui.activity.auth.c1.C1AuthRealFaceAct
import com.code.youpos.ui.activity.auth.c1.C1AuthResultAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseOpenAccAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseResultAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseSettleInfoAct
import com.code.youpos.ui.activity.h5.HtmlViewActivity
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText
import com.code.youpos.ui.view.DefineKeyboard.CustomKeyboard
import com.code.youpos.ui.view.CountdownButton

class LoginAndRegActivity : BaseActivity() {

    /**
     * Created on the first touch-up on the password field and reused after that; it is dismissed
     * whenever that field loses focus.
     */
    private var keyboardPopup: CustomKeyboard? = null

    /**
     * Assigned in onCreate before initViews and handed to CustomKeyboard when the popup is first
     * built.
     */
    private var decorView: View? = null

    /**
     * Built and bound to btn_sms in initViews and cancelled in onDestroy; it is internal so the
     * package's click listeners can reach it.
     */
    internal var smsCountdown: CountdownButton? = null

    /**
     * Read from the "JGactionType" extra in onCreate and onNewIntent, and forwarded unchanged by
     * enterApp.
     */
    private var actionType: String? = null

    /**
     * Stays null until checkAppVersion succeeds; enterApp and the upgrade dialog read it after
     * that.
     */
    private var upgradeInfo: AdvertDownloadTask? = null


    /**
     * Set only when needUpgrade is 1, and always after upgradeInfo is assigned in the same
     * callback; enterApp then hands the upgrade details to MainActivity.
     */
    private var upgradeRequired = false

    /**
     * Starting at 0 means the first back press always shows the toast, because the current time
     * minus 0 is far above 2000.
     */
    private var lastBackPressTime: Long = 0

    /** Failed key requests sent again since the last answer. */
    private var keyRetryCount = 0


    /**
     * Holds the decrypted saved phone number that restoreSavedAccount writes into the username
     * field.
     */
    private var account = ""


    /**
     * 默认密码登录
     */
    internal var passwordLogin = true

    /**
     * Lazy, so the checker is first built when installUpgrade or a permission result needs it,
     * after the activity exists.
     */
    private val permissionsChecker: PermissionsChecker by lazy { PermissionsChecker(this) }



    /**
     * Sent with the storage permission request and matched again in onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 122


    /**
     * 初始化控件和布局
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {

        // 短信验证码
        smsCountdown = CountdownButton(60, "%sS", "获取验证码", "#FFFFFF", "#222222")
        smsCountdown!!.bindButton(findViewById(R.id.btn_sms))

        // login writes true under "check_xuan" after a successful login, so the agreement box
        // starts checked for a user who has logged in before.
        val agreed = ChanJetApplication.storage.getBoolean("check_xuan", false)
        findViewById<CheckBox>(R.id.check_xuan).isChecked = agreed

        SpanHelper.setClickableSpan(findViewById(R.id.tvYinsi), "我已阅读并同意", com.code.ldposyou.R.color.c_E70C3D)

        // Prefills the username and the saved password before the listeners are attached.
        restoreSavedAccount()

        // The listener returns true for every event, so the field's default touch handling never
        // runs; only ACTION_UP acts, by hiding the system input method, focusing the field and
        // showing the custom keyboard.
        findViewById<SelfEditText>(R.id.user_password).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                }
                MotionEvent.ACTION_UP -> {
                    // 关闭系统输入法，改用自定义键盘
                    closeInput(findViewById(R.id.user_password))
                    // Focusability is restored here because the focus listener below turns it off
                    // whenever the field loses focus.
                    findViewById<SelfEditText>(R.id.user_password).isFocusable = true
                    findViewById<SelfEditText>(R.id.user_password).isFocusableInTouchMode = true
                    findViewById<SelfEditText>(R.id.user_password).requestFocus()

                    if (keyboardPopup == null) {
                        keyboardPopup = CustomKeyboard(this, decorView, findViewById(R.id.user_password))
                    }

                    // Repeated taps while the popup is already open do nothing more.
                    if (!keyboardPopup!!.isShowing()) {
                        keyboardPopup!!.show()
                    }
                }
            }

            true

        }
        // Selection, long press and the selection action mode are all turned off for the password
        // field.
        findViewById<SelfEditText>(R.id.user_password).setTextIsSelectable(false)
        findViewById<SelfEditText>(R.id.user_password).isLongClickable = false
        findViewById<SelfEditText>(R.id.user_password).customSelectionActionModeCallback = TextSelectionCallback()



        // On focus loss the popup closes and the field becomes non-focusable, so the next tap has
        // to go through the touch listener again; on focus gain only the system input method is
        // hidden.
        findViewById<SelfEditText>(R.id.user_password).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (v == findViewById<SelfEditText>(R.id.user_password)) {
                if (!hasFocus) {
                    dismissKeyboardPopup()
                    findViewById<SelfEditText>(R.id.user_password).isFocusable = false
                } else {
                    closeInput(findViewById(R.id.user_password))
                    findViewById<SelfEditText>(R.id.user_password).isFocusable = true
                }
            }
        }


        // Each listener gets its own view, a 2000 ms repeat window and this activity; note that
        // the "register" view switches to SMS mode and the "login" view switches to password mode.
        findViewById<EditText>(R.id.user_name).run { setOnClickListener(UserNameClickListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<SelfEditText>(R.id.user_password).run { setOnClickListener(PasswordClickListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<TextView>(R.id.login_loss).run { setOnClickListener(LossClickListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<TextView>(R.id.lock_tologin).run { setOnClickListener(LockToLoginClickListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<TextView>(R.id.register).run { setOnClickListener(SmsLoginTabListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<TextView>(R.id.login).run { setOnClickListener(PasswordLoginTabListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<Button>(R.id.btn_sms).run { setOnClickListener(SmsButtonClickListener(this, 2000L, this@LoginAndRegActivity)) }
        findViewById<Button>(R.id.btn_login).run { setOnClickListener(LoginButtonListener(this, 2000L, this@LoginAndRegActivity)) }
    }

    /**
     * 登录判断
     */
    internal fun login() {
        // The logged-in flags are cleared before the agreement check, so any attempt, even one
        // stopped at the checkbox, leaves the stored state logged out.
        AppConfig.isLoggedIn = false
        ChanJetApplication.storage.putBoolean("is_login", false)

        if (!findViewById<CheckBox>(R.id.check_xuan).isChecked) {
            showToast("请阅读并勾选服务协议！")
            return
        }
        showLoading("正在登录...")
        val map = mutableMapOf<String, String>()
        map["loginCode"] = findViewById<EditText>(R.id.user_name).text.toString()
        // Sends the field's passes value rather than its shown text; restoreSavedAccount fills
        // both.
        map["password"] = findViewById<SelfEditText>(R.id.user_password).passes
        map["loginType"] = "1"
        // Loading is hidden on every branch except success, where the merchant-info callback in
        // routeAfterLogin hides it.
        val disposable = NetWorks.LoginPost(map, object : DisposableObserver<CommonData>() {
            override fun onError(e: Throwable) {
                showToast("请求失败！请检查您的网络连接！" + e.message)
                hideLoading()
            }

            override fun onComplete() {
            }

            override fun onNext(data: CommonData) {

                // On success the user info is stored under "sessionid", the logged-in flags are
                // set, the agreement is persisted, and routing starts.
                if (AppConfig.successCode == data.code) {
                    AppConfig.userBaseInfo = GsonUtil.gsonToObject(data, UserBaseInfo::class.java)
                    ChanJetApplication.storage.putObject("sessionid", AppConfig.userBaseInfo)
                    AppConfig.isLoggedIn = true
                    ChanJetApplication.storage.putBoolean("is_login", true)
                    ChanJetApplication.storage.putBoolean("check_xuan", true)
                    routeAfterLogin()
                } else if (data.code == "03000350" || data.code == "03000001" || data.code == "03000002") {
                    hideLoading()
                    ChanJetApplication.storage.putString("client_value", "")
                    fetchClientPrivateKey(false)
                } else if (data.code == "03000077") { // 会话为空或者失效
                    hideLoading()
                    showToast("登录接口:" + "会话为空或已失效，请重试...")
                    // For this code the user stays on the screen; nothing is retried.
                    ChanJetApplication.storage.putBoolean("is_login", false)
                } else {
                    hideLoading()

                    // Any other code shows the server message in a dialog whose confirm does
                    // nothing.
                    DialogUtils.showTipDialog(this@LoginAndRegActivity, "提示", data.message, "确定", ContextCompat.getColor(this@LoginAndRegActivity, com.code.ldposyou.R.color.c_000000), null, NoopConfirmListener)
                }

            }
        })

        addDisposable(disposable)
    }

    /**
     * Runs only after a successful login; it saves the account and then picks the next screen from
     * the loaded merchant information.
     */
    private fun routeAfterLogin() {
        TokenManager.getInstance().loadMerchantInfo(this, object : ResultCallback {
            override fun onSuccess(response: Any) {
                hideLoading()
                //保存帐号和密码
                ChanJetApplication.storage.putString("user_names", EncryptUtil.encrypt(AppConfig.merchantInformation.mobile))
                if (findViewById<CheckBox>(R.id.check_remember).isChecked) {
                    // The password is stored encrypted under the encrypted mobile as key, or
                    // emptied when "remember" is off; restoreSavedAccount later uses the stored
                    // "user_names" value as this key.
                    ChanJetApplication.storage.putString(EncryptUtil.encrypt(AppConfig.merchantInformation.mobile), EncryptUtil.encrypt(findViewById<SelfEditText>(R.id.user_password).passes))
                } else {
                    ChanJetApplication.storage.putString(EncryptUtil.encrypt(AppConfig.merchantInformation.mobile), "")
                }
                ChanJetApplication.storage.putString("user_names", EncryptUtil.encrypt(AppConfig.merchantInformation.mobile))

                // For example, isTerminal "1" with isRegistered "0" still reaches enterApp through
                // the accessNode "1" branch below.
                if ("1" == AppConfig.merchantInformation.isTerminal && "1" == AppConfig.merchantInformation.isRegistered) {
                    enterApp()
                } else {
                    // An accessNode with no branch here opens nothing, so the user stays on the
                    // login screen with loading hidden.
                    when (AppConfig.merchantInformation.accessNode) {
                        "0" -> openActivity(SelectMerTypeAct::class.java)
                        "1" -> {
                            if ("1" == AppConfig.merchantInformation.isTerminal) {
                                enterApp()
                            } else {
                                openActivity(C1AuthResultAct::class.java)
                            }
                        }
                        "2", "3", "6" -> {
                            // gradeMerchLevel "3" leads to the C1 result screen; every other level
                            // leads to the enterprise result screen.
                            if ("3" == AppConfig.merchantInformation.gradeMerchLevel) {

                                openActivity(C1AuthResultAct::class.java)
                            } else {
                                openActivity(EnterPriseResultAct::class.java)
                            }
                        }
                        "4" -> startActivity(Intent(this@LoginAndRegActivity, C1AuthRealFaceAct::class.java)
                                .putExtra("isAllowComparison", AppConfig.merchantInformation.isAllowComparison == "1")
                                .putExtra("eName", AppConfig.merchantInformation.legalName))
                        "5" -> openActivity(C1AuthOpenMerAct::class.java)

                        "8", "L" -> {

                            openActivity(EnterPriseOpenAccAct::class.java)
                        }


                        "7" -> {
                            openActivity(EnterPriseSettleInfoAct::class.java)

                        }

                        "S", "a", "b" -> {
                            if ("3" == AppConfig.merchantInformation.gradeMerchLevel) {
                                // The level and mobile are passed on to the agreement screen.
                                startActivity(Intent(this@LoginAndRegActivity, C1AuthAgreeAct::class.java)
                                        .putExtra("level", AppConfig.merchantInformation.gradeMerchLevel)
                                        .putExtra("mobile", AppConfig.merchantInformation.mobile))
                            } else {

                                openActivity(EnterPriseResultAct::class.java)
                            }
                        }
                    }
                }
            }

            // On failure only the loading indicator is hidden; no message is shown and nothing is
            // routed.
            override fun onFailure(isCustom: Boolean, message: String) {
                hideLoading()
            }
        })
    }


    /**
     * 显示密码登录布局
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    internal fun applyPasswordLoginLayout() {
        // Slides the tab underline back to 0 dp over 200 ms; SMS mode moves it to -45 dp.
        val cursor = findViewById<View>(R.id.line_orange)
        cursor.animate().translationX(DensityUtils.dpToPx(this, 0f).toFloat()).setDuration(200).start()
        findViewById<SelfEditText>(R.id.user_password).visibility = View.VISIBLE
        findViewById<EditText>(R.id.smsCode).visibility = View.GONE
        findViewById<TextView>(R.id.pwd_tip).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_sms).visibility = View.GONE
        findViewById<TextView>(R.id.login_loss).visibility = View.VISIBLE
        // LoginButtonListener branches on this exact text, so it must stay in step with the "下一步"
        // text that SMS mode sets.
        findViewById<Button>(R.id.btn_login).text = "登录"

        // restore prefill and remember-password UI
        restoreSavedAccount()
    }

    /**
     * 显示短信登录布局
     */
    internal fun applySmsLoginLayout() {

        // In SMS mode the login button gets a 40 dp top margin.
        val layoutParams = findViewById<Button>(R.id.btn_login).layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, DensityUtils.dpToPx(this, 40f), 0, 0)


        val cursor = findViewById<View>(R.id.line_orange)
        cursor.animate().translationX(DensityUtils.dpToPx(this, -45f).toFloat()).setDuration(200).start()
        findViewById<TextView>(R.id.login_loss).visibility = View.GONE
        findViewById<EditText>(R.id.smsCode).visibility = View.VISIBLE
        findViewById<SelfEditText>(R.id.user_password).visibility = View.GONE
        findViewById<TextView>(R.id.pwd_tip).visibility = View.GONE
        findViewById<Button>(R.id.btn_sms).visibility = View.VISIBLE

        // The password text, the passes value and the username are all emptied, so saved
        // credentials do not carry over into SMS mode.
        findViewById<SelfEditText>(R.id.user_password).setText("")
        findViewById<SelfEditText>(R.id.user_password).clearPasses()
        findViewById<EditText>(R.id.user_name).setText("")

        findViewById<EditText>(R.id.user_name).requestFocus()

        // The username is now empty, so the cursor goes to position 0.
        Selection.setSelection(findViewById<EditText>(R.id.user_name).text, findViewById<EditText>(R.id.user_name).text.toString().length)

        findViewById<Button>(R.id.btn_login).text = "下一步"

    }


    /**
     * 关闭输入法
     *
     * @param editText
     */
    fun closeInput(editText: View?) {
        // Throws if editText is null, because of the non-null assertion.
        val manager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(editText!!.windowToken,
                0)
    }


    /**
     * Back is consumed on both down and up, and only up acts: a press at 10000 ms shows the toast,
     * a press at 11500 (1500 apart) finishes, and a press at 12500 instead (2500 apart) shows the
     * toast again.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    val toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    finish()
                }

            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }


    /**
     * Request code 1 is the one LoginButtonListener uses to open RegisteActivity; an OK result
     * returns the screen to password mode with the saved account refilled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    applyPasswordLoginLayout()
                    passwordLogin = true
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate, so an advert click forwards this activity's own intent, now
        // aimed at HtmlViewActivity, while this screen still goes on to build itself.
        handleAdvertIntent()

        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_login_register)

        // Must be set before initViews, because the keyboard popup is built with it.
        decorView = window.decorView

        // The version answer arrives asynchronously and may come after the user starts typing.
        checkAppVersion()

        actionType = intent.getStringExtra("JGactionType")
        initViews()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on initViews having created the countdown in onCreate.
        smsCountdown!!.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the old one so later reads of its extras see the fresh values.
        setIntent(intent)
        actionType = intent.getStringExtra("JGactionType")
        getIntent().putExtras(intent)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val status = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        // The upgrade dialog is shown only for this activity's request code and a
        // handleRequestPermissionsResult status of 2, and not while finishing.
        if (requestCode == PERMISSION_REQUEST_CODE && status == PermissionsChecker.RESULT_GRANTED) {
            if (!isFinishing) {
                DialogUtils.showUpgradeDialog(this@LoginAndRegActivity, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this))
            }
        }
    }


    /**
     * Every time the screen returns, the logged-in flags are reset; a pending
     * AppConfig.savedAccount fills the username once, is cleared, and the password is emptied.
     */
    override fun onResume() {
        super.onResume()
        AppConfig.isLoggedIn = false
        ChanJetApplication.storage.putBoolean("is_login", false)

        if (!StringUtils.isEmpty(AppConfig.savedAccount)) {
            findViewById<EditText>(R.id.user_name).setText(AppConfig.savedAccount)
            AppConfig.savedAccount = null
            findViewById<SelfEditText>(R.id.user_password).setText("")
            findViewById<SelfEditText>(R.id.user_password).clearPasses()
        }
    }


    /**
     * 打开输入法
     *
     * @param editText
     */
    fun openInput(editText: View?) {
        val manager = this
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(editText,
                InputMethodManager.SHOW_IMPLICIT)
    }


    /**
     * Both failures show a toast and return false; LoginButtonListener calls this before the SMS
     * next step.
     */
    internal fun validatePhone(): Boolean {
        val mobileNo = findViewById<EditText>(R.id.user_name)
        if (StringUtils.isEmpty(mobileNo.text.toString())) {
            showToast("请输入手机号！")
            return false
        }
        if (!PhoneUtils.isPhone(mobileNo.text.toString())) {
            showToast("请输入正确的手机号！")
            return false
        }
        return true
    }

    /**
     * Sends the current version name with fixed type fields; three listed error codes lead to a
     * key refresh that calls this method again.
     */
    private fun checkAppVersion() {
        val map = mutableMapOf<String, String>()
        map["version"] = AppUtils.getAppVersionName(applicationContext)
        map["fileType"] = "10"
        map["fileVersionType"] = "1"
        val disposable = NetWorks.FindNewestVersion(map, object : CommDataObserver<FindNewestVersion>(this@LoginAndRegActivity, false, true) {
            override fun onSuccess(data: FindNewestVersion) {

                upgradeInfo = AdvertDownloadTask(data.filePath)
                // For example, a fileName of "pos" is saved as apkDir + "pos.apk".
                upgradeInfo!!.setSavePath(AppConstants.apkDir + data.fileName + ".apk")
                upgradeInfo!!.setUpgradeDescription(data.upgradeDescription)
                upgradeInfo!!.setFileVersion(data.fileVersion)

                // A value of 1 only marks the upgrade for enterApp to pass on, 2 starts the
                // upgrade at once, and any other value changes nothing.
                if (data.needUpgrade == 1) {
                    upgradeRequired = true
                } else if (data.needUpgrade == 2) {
                    installUpgrade()
                }
            }

            override fun onErrorOprate(data: CommonData) {
                super.onErrorOprate(data)
                if (data.code == "03000350" || data.code == "03000001" || data.code == "03000002") {

                    hideLoading()
                    ChanJetApplication.storage.putString("client_value", "")
                    // Passing true makes a successful key answer rerun checkAppVersion rather than
                    // login.
                    fetchClientPrivateKey(true)
                }
            }
        })

        addDisposable(disposable)

    }


    /**
     * Reads the decrypted "user_names" value; a non-empty name without a "lock_status" + name flag
     * goes to the lock screen with actionType 3, and anything else goes to MainActivity. Either
     * way the screen finishes.
     */
    private fun enterApp() {
        val intent = Intent()
        intent.putExtra("JGactionType", actionType)
        val userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
        val gestureSet = ChanJetApplication.storage.getBoolean("lock_status" + userName, false)
        if (!gestureSet && !StringUtils.isEmpty(userName)) {
            intent.setClass(this, ActivityLockviewActivity::class.java)
            intent.putExtra("actionType", 3)
            intent.putExtra("name", userName)
        } else {
            if (upgradeRequired) {
                intent.putExtra("isServiceUpdate", true)
                // upgradeInfo is non-null here, since upgradeRequired is set only after it is
                // assigned.
                intent.putExtra("version_desc", upgradeInfo!!.getUpgradeDescription())
                intent.putExtra("version_no", upgradeInfo!!.getFileVersion())
                intent.putExtra("download_url", upgradeInfo!!.getDownloadUrl())
                intent.putExtra("name", upgradeInfo!!.getFileName())
            } else {
                intent.putExtra("isServiceUpdate", false)
            }
            intent.setClass(this, MainActivity::class.java)
        }
        startActivity(intent)
        finish()
    }


    private fun handleAdvertIntent() {
        // Only a true "clickAdvert" extra triggers the forward; the class of the intent is
        // overwritten in place.
        if (intent.getBooleanExtra("clickAdvert", false)) {
            getIntent().setClass(this@LoginAndRegActivity, HtmlViewActivity::class.java)
            startActivity(getIntent())
        }
    }

    private fun dismissKeyboardPopup() {
        if (keyboardPopup != null) {
            if (keyboardPopup!!.isShowing()) {
                keyboardPopup!!.dismiss()
            }
        }
    }

    /**
     * Any exception is printed and swallowed, so a bad stored value leaves the fields as they were
     * when it was thrown; the username is set only when the decrypted name is non-empty.
     */
    private fun restoreSavedAccount() {
        try {
            val userName = ChanJetApplication.storage.getString("user_names", "")
            account = EncryptUtil.decrypt(userName)
            val pass = readSavedPassword(userName)
            findViewById<SelfEditText>(R.id.user_password).setText(pass)
            findViewById<SelfEditText>(R.id.user_password).setPasses(0, pass)
            // Places the cursor after the restored password, for example at position 6 for a
            // 6-character password.
            findViewById<SelfEditText>(R.id.user_password).setSelection(pass.length)
            if (!StringUtils.isEmpty(account)) {
                findViewById<EditText>(R.id.user_name).setText(account)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns an empty string both when nothing is stored under the key and when decryption
     * throws.
     */
    private fun readSavedPassword(key: String): String {
        val stored = ChanJetApplication.storage.getString(key, "")
        if (StringUtils.isEmpty(stored)) {
            return ""
        }
        return try {
            EncryptUtil.decrypt(stored)
        } catch (e: Exception) {
            ""
        }
    }

    fun installUpgrade() {
        val permissions = permissionsChecker.storagePermissions
        // Check for permissions
        val unauthorizedPermissions = permissionsChecker.findDeniedPermissions(*permissions)
        // With permissions missing, a rationale is shown and the request goes out with
        // PERMISSION_REQUEST_CODE; the dialog then appears from onRequestPermissionsResult.
        // Otherwise the directory is prepared and the dialog is shown at once.
        if (!unauthorizedPermissions.isEmpty()) {
            permissionsChecker.requestWithRationale(this, "有新版安装包下载，需要获取您的手机存储权限后继续下载", object : PermissionsChecker.PermissionCallback {
                override fun onConfirm() {
                    requestPermissions(unauthorizedPermissions, PERMISSION_REQUEST_CODE)
                }
            })
        } else {
            if (!isFinishing) {
                AppUtils.prepareDir()
                DialogUtils.showUpgradeDialog(this@LoginAndRegActivity, upgradeInfo, true, !AppUtils.isUnknownSourceEnabled(this))
            }
        }
    }

    private fun requestPermissions(list: List<String>, requestCode: Int) {
        // Copies the list into an array of the same size, in the same order, for ActivityCompat.
        val permissions = Array<String?>(list.size) { null }
        for (i in permissions.indices) {
            permissions[i] = list[i]
        }
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    /**
     * If building the map throws, the exception is printed and the request is still sent with
     * whatever entries were already added.
     */
    private fun fetchClientPrivateKey(isVersionChecked: Boolean) {
        // 获取设备的deviceNo
        val map = mutableMapOf<String, String>()
        try {
            val deviceNo = StringUtils.getDeviceNo()
            map["deviceNo"] = deviceNo

            // The master key is sent SM2-encrypted, and the sign is deviceNo SM4-encrypted with
            // the same master key.
            map["masterKey"] = SMEncrypt.SM2Enc(AppConfig.getMasterKey())

            map["applicationType"] = "1"
            map["osType"] = "1"

            map["appVersion"] = AppUtils.getAppVersionName(this)

            map["sign"] = SMEncrypt.SM4Enc(deviceNo, AppConfig.getMasterKey())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val disposable = NetWorks.GetClientPrivateKey(map, object : DisposableObserver<GetClientPrivateKeyBean>() {
            override fun onComplete() {}

            // An error resends the same map at most three times; then the error is shown.
            override fun onError(e: Throwable) {
                // keyRetryCount is shared across calls: failures raise it 0→1→2→3 with a new
                // request each time, and the fourth failure resets it and shows the error, so at
                // most four requests go out.
                if (keyRetryCount < 3) {
                    keyRetryCount++
                    // 网络错误，重试
                    fetchClientPrivateKey(isVersionChecked)
                } else {
                    keyRetryCount = 0
                    showError(e)
                }
            }

            override fun onNext(bean: GetClientPrivateKeyBean) {
                keyRetryCount = 0
                try {
                    val encrypted = bean.data.key
                    // The returned key is SM4-decrypted with the master key, then stored with the
                    // time it was fetched.
                    AppConfig.clientKey = SMEncrypt.SM4Dec(encrypted, AppConfig.getMasterKey())

                    ChanJetApplication.storage.putString("client_value", AppConfig.clientKey)
                    ChanJetApplication.storage.putLong("client_time", System.currentTimeMillis())

                    if (!isVersionChecked) {
                        login()
                    } else {

                        checkAppVersion()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        addDisposable(disposable)
    }

}
