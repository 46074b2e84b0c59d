/*
 * Collects a bank card number, a phone number and an optional SMS code, and submits them to bind
 * the card. On creation it fetches merchant info to fill the account name. When the card field
 * loses focus with enough characters, or after a successful OCR, it queries channel rules, and the
 * result decides whether the SMS code row is shown. Pressing next step runs the same query with
 * bind set, so bindCard is reached only once the rules are satisfied. The camera button captures a
 * photo into photoFile or photoUri, depending on the Android Q check. onActivityResult then turns
 * the photo into a Base64 string and sends it to the OCR endpoint, which fills in the card number.
 */
package com.code.youpos.ui.activity.homepage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi

import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankChannelRules
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchInfo
import com.code.youpos.util.Base64Image
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.CountdownButton

import kotlinx.android.synthetic.main.activity_add_undersign_card.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The photoFile and photoUri fields carry the capture target from openCamera to onActivityResult,
 * so they must not be reset in between.
 */
class AddUndersignCardActivity : BaseActivity() {

    /**
     * Set in initViews from the encrypted "user_names" entry and sent as the mobile field of every
     * OCR request, so initViews must run before any recognition.
     */
    private lateinit var userName : String
    /**
     * Set only on the pre-Q branch of openCamera; processCameraPhoto may replace it with the
     * renamed file.
     */
    private var photoFile : File? = null
    /**
     * Set only on the Q branch of openCamera and read from a worker thread in processUriPhoto.
     */
    private var photoUri : Uri? = null
    /**
     * Built lazily, so the checker is created on first use with this activity as its context.
     */
    private val permissionsChecker by lazy {
        PermissionsChecker(this)
    }

    // 创建倒计时对象
    private var countdownTimer = CountdownButton(60, "%sS", "获取验证码")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_add_undersign_card)
        initViews()

        // Runs after initViews, because its completion callback enables the next step button that
        // initViews wires up.
        loadMerchInfo()
    }

    private fun loadMerchInfo() {
        // The observer is tied to this activity, and the subscription is registered through
        // addDisposable.
        addDisposable(NetWorks.MerchInfo(null,  object: CommDataObserver<MerchInfo>(this) {

            override fun onSuccess(merchInfo: MerchInfo) {
                // When StringUtils reports the account name empty, the label is set to "" instead
                // of the raw value.
                card_name_.text = (if (StringUtils.isEmpty(merchInfo.accountName)) { "" } else merchInfo.accountName)
            }

            override fun onComplete() {
                super.onComplete()
                // Enables next step when this request completes, independently of the text watcher
                // on the code field.
                findViewById<Button>(R.id.next_step).isEnabled = true
            }

        }))

    }



    override fun onDestroy() {
        super.onDestroy()
        // 取消倒计时，移除引用
        countdownTimer.cancel()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        userName =(EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", "")))
        // 第一步：在onCreate中使用bindButton方法绑定组件
        countdownTimer.bindButton(findViewById<Button>(R.id.authentication_btn))

        // 各按钮在2000毫秒内只响应一次点击
        next_step.setOnClickListener(object : View.OnClickListener {
            // Each listener keeps its own lastClickTime, so throttling is per button, and only
            // accepted clicks update it. For example, clicks at 0 ms and 1500 ms: the second is
            // ignored. A click at 2100 ms is accepted, because 2100 − 0 ≥ 2000.
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime < 2000) {
                    return
                }
                lastClickTime = now
                if (isInputValid()) {
                    // Binding goes through checkChannelRules(true), so the rules decide whether an
                    // SMS code is required before bindCard runs.
                    checkChannelRules(true)
                }
            }
        })
        authentication_btn.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime < 2000) {
                    return
                }
                lastClickTime = now
                if (isInputValid()) {
                    // An SMS code is requested only after the same card and phone checks that
                    // binding uses.
                    sendSmsCode()
                }
            }
        })
        btn_ocr.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime < 2000) {
                    return
                }
                lastClickTime = now
                // Starts the camera without validating any input, because OCR is what fills the
                // card field.
                openCamera()
            }
        })

        authentication_num.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Tracks only whether the code field has text; the network callbacks can also
                // enable this button.
                findViewById<Button>(R.id.next_step).isEnabled = s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        card_no.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                // The length is counted before spaces are stripped, so "6222 0212" (9 characters)
                // triggers no query. The query runs with bind false, which only shows or hides the
                // code row.
                if (card_no.text.toString().length > 10) {
                    checkChannelRules(false)
                }
            }
        }

    }


    /**
     * 检验输入内容
     */
    private fun isInputValid(): Boolean {

        // The card check is delegated to isBankCardValid; this method shows no toast of its own
        // for it.
        if (card_no.isBankCardValid().not()) {
            return false
        }

        // The trimmed text must be exactly 11 characters, so " 12345678901 " passes and
        // "1234567890" fails.
        if (iphone_no.text.toString().trim().length != 11) {
            showToast("请输入11位手机号码！")
            return false
        }

        return true
    }

    private fun sendSmsCode() {
        try {
            val params = HashMap<String, Any>()

            // Sent as the literal "3", unlike the "2" used by checkChannelRules.
            params["authType"] = "3"
            params["bankCardNo"] = card_no.text.toString().replace(" ", "")
            params["mobile"] = iphone_no.text.toString().trim()

            addDisposable(NetWorks.signRequest(params, object : CommDataObserver<CommonData>(this) {
                override fun onSuccess(commonData: CommonData) {
                    showToast("验证码已发送，请注意查收！")
                    // 第二步：在发送验证码请求后调用start方法开启倒计时
                    countdownTimer.start()
                }

                override fun onComplete() {
                    super.onComplete()
                    findViewById<Button>(R.id.next_step).isEnabled = true
                }
            }))


        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request are only printed.
            e.printStackTrace()
        }
    }

    /**
     * bind chooses whether a successful response goes on to bindCard or only updates the
     * visibility of the code row.
     */
    private fun checkChannelRules(bind: Boolean) {

        val params = HashMap<String, Any>()

        params["authType"] = "2"
        params["cardNo"] = card_no.text.toString().replace(" ", "")
        addDisposable(NetWorks.getLdChannelThBankInfoRule(params, object : CommDataObserver<BankChannelRules>(this) {

            override fun onSuccess(rules: BankChannelRules) {

                // A value of 0 hides the code row and binds without a code. Any other value, for
                // example 1, shows the row and binds only when the code field is not blank.
                if (rules.isNeedThHandle ==0) {
                    findViewById<RelativeLayout>(R.id.rl_authentiction).visibility = View.GONE

                    if (bind) {
                        bindCard()
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.rl_authentiction).visibility = View.VISIBLE
                    if (bind) {
                        if (authentication_num.text.toString().isBlank()) {
                            showToast("请输入验证码！")
                        } else {
                            bindCard()
                        }
                    }
                }

            }

        }))

    }

    private fun recognizeBankCard(photo: String) {

        val params = HashMap<String, String>()
        params["photo"] = photo
        params["mobile"] = userName
        addDisposable(NetWorks.bankCardOCR(params, object : CommDataObserver<BankCardInfo>(this) {
            override fun onSuccess(info: BankCardInfo) {
                showToast("识别成功")
                // setText does not fire the focus listener, so the rules query is called
                // explicitly here.
                card_no.setText(info.cardNo)

                checkChannelRules(false)
            }
        }))

    }

    /**
     * Reads column 1 of the first row returned for ToolUtil's projection. An empty cursor yields
     * "", and no cursor yields null. The uri!! throws if photoUri was never set.
     */
    private fun queryImagePath(uri: Uri?): String? {
        var path = ""
        val projection = ToolUtil.getProjections()
        val cursor = contentResolver.query(uri!!, projection, null, null, null) ?: return null
        cursor.run {
            if (moveToFirst()) {
                path = getString(1)
            }
            close()
        }
        return path
    }

    private fun recognizeBitmap(bitmap: Bitmap) {
        var photo: String = Base64Image.smallBitmapToString(bitmap)
        // Line breaks are stripped so the Base64 photo is sent as a single line.
        photo = photo.replace("\n", "")
        recognizeBankCard(photo)
    }

    /**
     * 绑卡
     */
    private fun bindCard() {
        showLoading()

        val params = HashMap<String, String>()

        // The transaction type is sent as the literal "0201".
        params["trxTyp"] = "0201"
        params["mobNo"] = iphone_no.text.toString().trim()
        params["cardNo"] = card_no.text.toString().replace(" ", "")
        // Sent as typed; it may be empty when the rules did not require a code.
        params["authMsg"] = authentication_num.text.toString()

        addDisposable(NetWorks.BankCardAuth(params, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(commonData: CommonData) {
                showToast("绑定银行卡成功！")
                // Closing the screen on success returns to the caller.
                finish()
            }

            override fun onComplete() {
                super.onComplete()
                findViewById<Button>(R.id.next_step).isEnabled = true
            }
        }))
    }

    /**
     * 开启拍照
     */
    @SuppressLint("NewApi")
    private fun openCamera() {
        try {
            // If any permission in the checker's list is missing, a request is made with code 120,
            // and its answer arrives in onRequestPermissionsResult.
            if (permissionsChecker.lacksPermissions(*permissionsChecker.permissions)) {
                requestPermissions(permissionsChecker.permissions, 120)
            } else {
                // Exactly one of photoUri or photoFile is set per capture. onActivityResult
                // repeats the same isAndroidQ check to read the matching one, and request code
                // 0x01 must match there too.
                if (ToolUtil.isAndroidQ()) {
                    photoUri = ToolUtil.takePhotoForQ(this, 0x01)
                } else {
                    photoFile = ToolUtil.takePhoto(this, 0x01)
                }
            }
        } catch (e: Exception) {
            // Any exception from the permission check or the camera launch is reported as a camera
            // permission toast.
            showToast("请设置访问相机的权限！")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed capture returns here without processing anything.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 0x01) {
            //Android Q分区存储
            if (ToolUtil.isAndroidQ()) {
                if (photoUri != null) processUriPhoto() else showMessage("拍照保存的图片不存在")
            } else {
                if (photoFile != null && photoFile!!.isFile) {
                    processCameraPhoto()
                } else {
                    // On pre-Q devices, a photoFile that is missing or not a regular file is
                    // reported and nothing is processed.
                    showMessage("拍照保存的图片不存在")
                }
            }
        }
    }

    private fun processCameraPhoto() {
        showLoading()
        // File work runs on a plain thread; the bitmap step and recognition are posted back with
        // runOnUiThread.
        Thread {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(Date())
            val newPhotoName = "IMG_${timeStamp}.jpg"
            val newPhoto = File(photoFile?.parentFile, newPhotoName)
            // The photo is renamed to IMG_ plus a timestamp to the second. The rename happens only
            // when that name is free and renameTo succeeds, so a second capture within the same
            // second keeps its original name.
            if (newPhoto.exists().not() && photoFile != null && photoFile!!.renameTo(newPhoto)) {
                photoFile = newPhoto
            }

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)

            ImageScanner.scanFile(this, photoFile)

            // Built from the file after the rename step, so ImageSizeCompress reads the final
            // name.
            val fileUri = FileUriUtil.getUriForFile(this, photoFile)
            runOnUiThread {
                hideLoading()

                val bitmap: Bitmap
                if (photoFile != null) {
                    val photoPath = photoFile?.absolutePath
                    bitmap = if (!photoPath.isNullOrEmpty()) {
                        Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                    } else {
                        Base64Image.ImageSizeCompress(this, fileUri)
                    }
                } else {
                    bitmap = Base64Image.ImageSizeCompress(this, fileUri)
                }

                recognizeBitmap(bitmap)
            }
        }.start()

    }


    private fun processUriPhoto() {
        showLoading()
        Thread {
            // The content query runs on the worker thread; only the bitmap step and recognition go
            // back to the UI thread.
            val photo = queryImagePath(photoUri)
            if (photo == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Thread
            }
            runOnUiThread {
                hideLoading()
                val bitmap: Bitmap = if (!photo.isNullOrEmpty()) {
                    Base64Image.autoRotateBitmap(photo)
                } else {
                    Base64Image.ImageSizeCompress(this, photoUri)
                }
                recognizeBitmap(bitmap)
            }
        }.start()

    }


    /**
     * 申请权限的回调
     * @param requestCode 申请权限时传入的requestCode
     * @param permissions 权限列表
     * @param grantResults 授权后返回的结果列表
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // RESULT_GRANTED retries openCamera, and RESULT_ASK_AGAIN requests the denied permissions
        // again with code 120. Any other result does nothing further here.
        val result = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestPermissions(permissionsChecker.deniedPermissions, 120)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
