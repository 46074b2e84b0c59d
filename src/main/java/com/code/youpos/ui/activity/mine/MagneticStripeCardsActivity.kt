/*
 * Runs a screen for adding a magnetic-stripe bank card. The user enters card number, holder name,
 * ID number and phone, or photographs the card so an OCR request can fill in the number. A rule
 * lookup on the card number decides whether the SMS-code row is shown and whether confirming needs
 * a code. A successful SMS request starts a 60-second countdown on the button. The photo path is
 * openCamera, then onActivityResult with request code 1, then processCapturedImage or
 * processCapturedUri on a worker thread, then recognizeBitmap and recognizeBankCard. photoFile and
 * photoUri are set when the camera launches and read when its result comes back.
 */
package com.code.youpos.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankChannelRules
import com.code.youpos.common.bean.CommonData
import com.code.youpos.util.Base64Image
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.clickWithTrigger
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.trans.ConsumerAuthenticationSuccessActivity
import com.code.youpos.ui.view.CountdownButton
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Feature：添加磁条卡
 */
class MagneticStripeCardsActivity : BaseActivity() {

    /**
     * Decoded from storage in initViews and sent as "mobile" with every OCR request.
     */
    private var userName: String? = null
    /**
     * Set by openCamera only on Android Q and read by processCapturedUri.
     */
    private var photoUri: Uri? = null
    /**
     * Set by openCamera before Android Q; processCapturedImage may swap it for the renamed file.
     */
    private var photoFile: File? = null

    /**
     * Counts down 60 seconds, formatting the remaining time through "%sS". It is bound to the SMS
     * button in initViews, started only after an SMS request succeeds, and cancelled in onDestroy.
     */
    private val smsTimer = CountdownButton(60, "%sS", "获取验证码")

    /**
     * Lazy, so the checker is built on first use, after the activity exists.
     */
    private val checker: PermissionsChecker by lazy { PermissionsChecker(this) }

    /*************************** 验证输入 */
    private fun validateInputs(): Boolean {
        //银行卡号
        val bankCardNo = findViewById<EditText>(R.id.card_no).text.toString().trim { it <= ' ' }
        // Each field is trimmed of characters up to the space. The first failing check shows its
        // toast and returns, so only one message appears at a time.
        if (StringUtils.isEmpty(bankCardNo)) {
            showToast("卡号不能为空！")
            return false
        }
        //姓名
        val cardUserName = findViewById<EditText>(R.id.card_user_name).text.toString().trim { it <= ' ' }
        if (StringUtils.isEmpty(cardUserName)) {
            showToast("姓名不能为空！")
            return false
        }
        //身份证号
        val cardUserNo = findViewById<EditText>(R.id.card_type_no).text.toString().trim { it <= ' ' }
        // Only the length is checked, so any 18 characters pass and 17 are rejected.
        if (cardUserNo.length != 18) {
            showToast("身份证号码必须是18位！")
            return false
        }
        //手机号
        val phoneNo = findViewById<EditText>(R.id.iphone_no).text.toString().trim { it <= ' ' }
        if (phoneNo.length != 11) {
            showToast("请输入11位手机号码！")
            return false
        }
        // Only requestSmsCode is gated by this check; the add button goes through
        // checkAuthRules(true) without calling it.
        return true
    }


    /*************************** 初始化 */
    private fun initViews() {

        //用户
        userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))

        //获取验证码
        val btnSms = findViewById<Button>(R.id.btn_sms)
        smsTimer.bindButton(btnSms)

        //【卡号】监听
        findViewById<EditText>(R.id.card_no).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // On losing focus, the rule lookup runs only when the raw text, spaces included,
                // is longer than 10 characters. Passing false means it only toggles the SMS row
                // and never confirms.
                if (findViewById<EditText>(R.id.card_no).text.toString().length > 10) {
                    checkAuthRules(false)
                }
            }
        }

        //【获取验证码】监听
        btnSms.clickWithTrigger(2000) {
            // When validation fails, no request is sent and the countdown stays idle.
            if (validateInputs()) {
                requestSmsCode()
            }
        }

        //OCR
        val ivOCR = findViewById<ImageView>(R.id.btn_ocr)
        ivOCR.clickWithTrigger(2000) {
            openCamera()
        }

        val btnAdd = findViewById<Button>(R.id.add)
        // Passing true makes the rule lookup go on to confirmBankCard when its conditions are met.
        btnAdd.clickWithTrigger(2000) {
            checkAuthRules(true)
        }

    }

    /**
     * 拍照回调
     */
    private fun processCapturedImage() {

        //【加载提示】
        showLoading()

        // Renaming the file and decoding its bounds run off the UI thread; building the bitmap and
        // sending it happen back on the UI thread.
        Thread(Runnable {

            val sf = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            // The name follows IMG_yyyyMMdd_HH_mm_ss.jpg. If a file with that name already exists,
            // the rename is skipped and photoFile keeps its original name.
            val newName = String.format("IMG_%s.jpg", sf.format(Date()))
            val newFile = File(photoFile?.parentFile, newName)
            if (!newFile.exists()) {
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }

            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile fills options with the image size without
            // allocating pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            ImageScanner.scanFile(this, photoFile)
            val uri = FileUriUtil.getUriForFile(this, photoFile)

            // Views may only be touched here, so the loading indicator is hidden on the UI thread.
            runOnUiThread {
                //【取消加载】
                hideLoading()

                //转为Base64并检查图片大小
                val bitmap: Bitmap = if (photoFile != null) {
                    if (!photoFile?.absolutePath.isNullOrEmpty()) {
                        Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                    } else {
                        Base64Image.ImageSizeCompress(this, uri)
                    }
                } else {
                    // Without a file, the image is loaded from the content Uri.
                    Base64Image.ImageSizeCompress(this, uri)
                }

                //上传解析
                recognizeBitmap(bitmap)
            }

        }).start()
    }

    /**
     * 相机回调
     */
    private fun processCapturedUri() {

        //【加载提示】
        showLoading()

        Thread(Runnable {

            // The content-resolver query runs on this worker thread.
            val path = getPathFromUri(photoUri)
            if (path == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Runnable
            }

            // The qualified this is needed because a bare this inside Runnable refers to the
            // Runnable.
            this@MagneticStripeCardsActivity.runOnUiThread {
                //【取消加载】
                hideLoading()

                //转为Base64并检查图片大小
                val bitmap: Bitmap = if (path.isNotEmpty()) {
                    Base64Image.autoRotateBitmap(path)
                } else {
                    Base64Image.ImageSizeCompress(this@MagneticStripeCardsActivity, photoUri)
                }

                //上传解析
                recognizeBitmap(bitmap)
            }

        }).start()
    }

    //【确认信息】
    private fun confirmBankCard() {

        showLoading()

        // The card type "02" and ID type "0" are fixed. Only the card number has its spaces
        // removed, so "1234 5678" is sent as "12345678". The other fields go as typed, untrimmed.
        val params = HashMap<String, String>().apply {
            put("bankCardType", "02")//卡类型
            put("bankCardNo", findViewById<EditText>(R.id.card_no).text.toString().replace(" ".toRegex(), ""))
            put("bankCardName", findViewById<EditText>(R.id.card_user_name).text.toString()) //持卡人姓名
            put("idType", "0")
            put("idNum", findViewById<EditText>(R.id.card_type_no).text.toString())//证件号码
            put("idTel", findViewById<EditText>(R.id.iphone_no).text.toString())//手机号
            put("mobileMessage", findViewById<EditText>(R.id.authentication_num).text.toString())//验证码
        }

        // On success, the server message is shown and the success screen opens. finish() removes
        // this screen, so Back does not return to it.
        addDisposable(NetWorks.MagneticCardAuthorityControllerAuthorityConfirm(params, object : CommDataObserver<CommonData>(this){
            override fun onSuccess(data: CommonData) {
                showToast(data.getMessage())
                openActivity(ConsumerAuthenticationSuccessActivity::class.java)
                finish()
            }
        }))
    }

    private fun requestSmsCode() {

        // Uses authType "2", the same value the rule lookup sends.
        val params: HashMap<String, Any> = HashMap<String, Any>().apply {
            put("authType", "2") //认证方式
            put("bankCardNo", findViewById<EditText>(R.id.card_no).text.toString().replace(" ".toRegex(), ""))
            put("idNum", findViewById<EditText>(R.id.card_type_no).text.toString())
            put("mobile", findViewById<EditText>(R.id.iphone_no).text.toString())
            put("bankCardName", findViewById<EditText>(R.id.card_user_name).text.toString())
        }

        addDisposable(NetWorks.signRequest(params, object : CommDataObserver<CommonData>(this){
            override fun onSuccess(data: CommonData) {
                showToast("验证码已发送，请注意查收！")
                // The countdown starts only once the request succeeds, so a failed request leaves
                // the button ready to try again.
                smsTimer.start()
            }
        }))
    }

    /**
     * 打开系统相机
     */
    @SuppressLint("NewApi")
    private fun openCamera() {
        try {
            // When a permission is missing, it is requested with code 0x78 and the method returns.
            // onRequestPermissionsResult calls openCamera again once everything is granted.
            if (checker.lacksPermissions(*checker.permissions)) {
                //请求权限
                requestPermissions(checker.permissions, 0x78)
                return
            }

            // Android Q gets a content Uri and earlier versions get a File. Request code 1 here is
            // matched in onActivityResult, and whichever field is not set keeps its earlier value.
            if (ToolUtil.isAndroidQ()) {
                //Android Q
                photoUri = ToolUtil.takePhotoForQ(this, 1)
            } else {
                //Android Q以前
                photoFile = ToolUtil.takePhoto(this, 1)
            }
        } catch (e: Exception) {
            // Any exception during launch is reported with the camera-permission toast.
            Toast.makeText(this, "请设置访问相机的权限！", Toast.LENGTH_LONG).show()
        }
    }

    /*************************** 生命周期 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 1 is handled; a cancelled capture leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // Repeats the version check from openCamera, so the field that was set at
                    // launch is the one read here; a field lost with the activity ends in the toast.
                    if (ToolUtil.isAndroidQ() && photoUri != null) {
                        //Android Q
                        processCapturedUri()
                    } else {
                        //Android Q以前
                        if (photoFile != null && photoFile!!.isFile) {
                            // Needs photoFile to exist as a regular file.
                            processCapturedImage()
                        } else {
                            showToast("拍照保存的图片不存在")
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout resource comes from the com.code.ldposyou R class, not the imported one.
        setContentView(com.code.ldposyou.R.layout.activity_magnetic_stripe_cards)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the countdown from running on after the activity is gone.
        smsTimer.cancel()
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A result of 2 means every permission was granted and the camera is retried. A result of
        // 1 means some were denied, and only those are asked for again with code 120, whose answer
        // comes back through this same check. Any other value does nothing.
        val result: Int = checker.handleRequestPermissionsResult(this@MagneticStripeCardsActivity, requestCode, permissions, grantResults)
        //请求的权限都得到允许
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            //拒绝
            requestPermissions(checker.deniedPermissions, 120)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /*************************** 回调函数 */

    //调用接口【银行卡识别】
    private fun recognizeBankCard(photo: String) {

        val params = HashMap<String, String?>().apply {
            put("photo", photo)
            // userName may be null, which is why the map allows null values.
            put("mobile", userName)
        }

        addDisposable(NetWorks.bankCardOCR(params, object : CommDataObserver<BankCardInfo>(this@MagneticStripeCardsActivity){
            override fun onSuccess(cardInfo: BankCardInfo) {
                showToast("识别成功")
                findViewById<EditText>(R.id.card_no).setText(cardInfo.cardNo)
                // Once OCR fills the number, the rule lookup runs with false so the SMS row
                // reflects the new card.
                checkAuthRules(false)
            }
        }))

    }

    //检查银行卡是否需要短信认证
    private fun checkAuthRules(needVerify: Boolean) {

        val params = HashMap<String, Any>().apply {
            put("authType", "2") //认证方式
            // This request sends the number under "cardNo", not the "bankCardNo" key the other
            // requests use.
            put("cardNo", findViewById<EditText>(R.id.card_no).text.toString().replace(" ".toRegex(), ""))
        }

        addDisposable(NetWorks.getLdChannelThBankInfoRule(params, object : CommDataObserver<BankChannelRules>(this@MagneticStripeCardsActivity){
            override fun onSuccess(rules: BankChannelRules) {
                //表示不需要验证码
                if (rules.isNeedThHandle() == 0) {
                    findViewById<RelativeLayout>(R.id.rl_authentiction).visibility = View.GONE
                    if (needVerify) confirmBankCard()
                } else {
                    findViewById<RelativeLayout>(R.id.rl_authentiction).visibility = View.VISIBLE
                    if (needVerify) {
                        // When a code is required, confirming goes ahead only if the code field is
                        // non-blank; its content is not checked here.
                        if (!findViewById<EditText>(R.id.authentication_num).text.toString().isBlank()) {
                            confirmBankCard()
                        } else {
                            showToast("请输入验证码！")
                        }
                    }
                }
            }
        }))
    }

    //图片解析
    private fun recognizeBitmap(bitmap: Bitmap) {
        val base64: String = Base64Image.smallBitmapToString(bitmap)
        // Newlines are removed from the Base64 text before it is sent.
        recognizeBankCard(base64.replace("\n", ""))
    }

    //获取路径（Android Q）
    private fun getPathFromUri(uri: Uri?): String? {
        val projection: Array<String> = ToolUtil.getProjections()
        // uri!! throws if photoUri is null. The query uses ToolUtil's projection, and the path is
        // read from column index 1 of the first row. Without a cursor there is no path (null).
        val cursor = contentResolver.query(uri!!, projection, null, null, null) ?: return null

        var path = ""
        // With no rows, the method returns an empty string.
        if (cursor.moveToFirst()) {
            path = cursor.getString(1)
        }
        // The cursor is closed whether or not a row was found.
        cursor.close()
        return path
    }

}
