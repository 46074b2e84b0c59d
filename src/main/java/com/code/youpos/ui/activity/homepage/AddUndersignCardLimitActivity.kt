/*
 * Lets the user add a credit card by typing its number or photographing it for server-side
 * recognition, then checks the card and binds it. A card number flows through checkBankCard, which
 * accepts only certain card types, and then through queryChannelRules, which decides whether an
 * SMS code box is shown and, on the Next path only, calls bindBankCard. A photo goes through
 * openCamera, onActivityResult, a background decode in processPhotoFile or processPhotoUri, then
 * recognizeBitmap and recognizeCard, which fills the card field and runs the same check without
 * binding. photoFile, photoUri and the next_step enabled state are shared across these steps and
 * the asynchronous callbacks.
 */
package com.code.youpos.ui.activity.homepage

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.code.ldposyou.R
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.Base64Image
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.BankCardInf
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankChannelRules
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchInfo
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.CountdownButton
import com.code.youpos.ui.view.dialog.ConfirmDialog

import kotlinx.android.synthetic.main.activity_add_undersign_cardlimit.*

import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddUndersignCardLimitActivity : BaseActivity() {
    /**
     * 拍照的File
     */
    private var photoFile: File? = null
    /**
     * 拍照的Uri
     */
    private var photoUri: Uri? = null


    /**
     * Decrypted from the stored "user_names" value. It is sent with the OCR request, not the phone
     * number typed into iphone_no.
     */
    private var userMobile: String? = null
    /**
     * 短信验证码倒计时
     */
    private var smsCountdown = CountdownButton(60, "%sS", "获取验证码")
    /**
     * 用于相机照相的需要的权限管理器
     */
    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
    /**
     * True when the launching intent carries "ic_back" = true. It makes onBackPressed ask for
     * confirmation instead of closing at once.
     */
    private var fromBackIcon: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_undersign_cardlimit)
        fromBackIcon = intent.getBooleanExtra("ic_back", false)
        initViews()
        loadMerchInfo()
    }

    private fun initViews() {
        // Each button gets a listener class holding this activity weakly, with 2000 passed as the
        // interval.
        userMobile = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))

        smsCountdown.bindButton(authentication_btn)

        next_step.setOnClickListener(NextStepClickListener(next_step, 2000, this))
        authentication_btn.setOnClickListener(AuthenticationClickListener(authentication_btn, 2000, this))
        btn_ocr.setOnClickListener(OcrClickListener(btn_ocr, 2000, this))

        authentication_num.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any typed SMS code re-enables Next, even after a NextStepClickListener click
                // disabled it.
                next_step.isEnabled = s.isNotEmpty()
            }
        })
        // Leaving the card field starts a type check without binding. The length test counts
        // spaces, so "6222 0000 1" (11 characters) qualifies.
        card_no.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && card_no.text.toString().length > 10) {
                checkBankCard(card_no.text.toString(), false)
            }
        }

    }

    private fun loadMerchInfo() {
        // The account name fills the card holder label, or an empty string when missing. Next is
        // enabled when the request completes.
        addDisposable(NetWorks.MerchInfo(null, object : CommDataObserver<MerchInfo>(this) {
            override fun onSuccess(merchInfo: MerchInfo) {
                card_name_.text = if (StringUtils.isEmpty(merchInfo.accountName)) "" else merchInfo.accountName
            }

            override fun onComplete() {
                super.onComplete()
                next_step.isEnabled = true
            }
        }))
    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // RESULT_GRANTED opens the camera and RESULT_ASK_AGAIN asks again for
        // checker.deniedPermissions. Any other result does nothing further.
        val result = checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestPermissions(checker.deniedPermissions, PERMISSIONS_REQUEST_CAMERA)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 打开相机拍照按钮的点击事件
     */
    @SuppressLint("NewApi")
    private fun openCamera() {
        try {
            // When permissions are lacking, it returns after requesting them.
            // onRequestPermissionsResult then calls openCamera again.
            if (checker.lacksPermissions(*checker.permissions)) {
                requestPermissions(checker.permissions, PERMISSIONS_REQUEST_CAMERA)
                return
            }
            // Android Q and later capture into a content Uri. Older versions capture into a File,
            // and onActivityResult branches the same way.
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, TYPE_CAMERA)
            } else {
                photoFile = ToolUtil.takePhoto(this, TYPE_CAMERA)
            }
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
            return
        }
    }

    /**
     * 拍照后获取图片的处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with the TYPE_CAMERA request code used by openCamera is
        // handled.
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_CAMERA) {
            if (ToolUtil.isAndroidQ()) {
                if (photoUri != null) processPhotoUri() else showMessage("拍照保存的图片不存在")
            } else {
                if (photoFile != null && photoFile!!.isFile) {
                    // 需要重命名
                    processPhotoFile()
                } else {
                    showMessage("拍照保存的图片不存在")
                }
            }
        }
    }

    /**
     * 拍照获取图片，经过扫描重命名等操作后
     */
    private fun processPhotoFile() {
        showLoading()

        // Renaming, bounds decoding and media scanning run off the main thread. Bitmap decoding
        // and the OCR request are posted back to the UI thread.
        Thread(Runnable {
            val dateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            var date = dateFormat.format(Date())
            // Gives the pattern IMG_yyyyMMdd_HH_mm_ss.jpg in the same folder. If that name already
            // exists or the rename fails, photoFile keeps its original file.
            var photoFileName = String.format("IMG_%s.jpg", date)
            var photoFileNew = File(photoFile?.parentFile, photoFileName)
            if (!photoFileNew.exists()) {
                if (photoFile != null) {
                    if (photoFile!!.renameTo(photoFileNew)) {
                        photoFile = photoFileNew
                    }
                }
            }
            // 只读取图片尺寸
            var options = BitmapFactory.Options()
            // With inJustDecodeBounds, only the image dimensions are read and no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options);

            val activity = this@AddUndersignCardLimitActivity
            // The media scan runs after the rename, so the final name is what gets scanned and
            // turned into a Uri.
            ImageScanner.scanFile(activity, photoFile)
            val photoUriNew = FileUriUtil.getUriForFile(activity, photoFile)

            runOnUiThread(Runnable {
                kotlin.run {
                    // The dialog is hidden before decoding, so recognizeCard's own request
                    // handling follows without overlap.
                    hideLoading()
                    val bitmap: Bitmap
                    if (photoFile != null && !photoFile?.absolutePath.isNullOrEmpty()) {
                        bitmap = Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                    } else {
                        bitmap = Base64Image.ImageSizeCompress(activity, photoUriNew)
                    }
                    recognizeBitmap(bitmap)
                }
            })

        }).start()
    }

    /**
     * 拍照获取图片，经过压缩处理，不用重命名
     */
    private fun processPhotoUri() {
        showLoading()
        Thread(Runnable {

            // Runs on the worker thread because it queries the ContentResolver. A null result logs,
            // hides the progress dialog and returns.
            val photo = getPathFromUri(photoUri)
            if (photo == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Runnable
            }
            runOnUiThread(Runnable {
                kotlin.run {
                    hideLoading()
                    val bitmap: Bitmap = if (!photo.isNullOrEmpty())
                        Base64Image.autoRotateBitmap(photo) else {
                        Base64Image.ImageSizeCompress(this@AddUndersignCardLimitActivity, photoUri)
                    }
                    recognizeBitmap(bitmap)
                }
            })

        }).start()
    }

    private fun getPathFromUri(uri: Uri?): String? {
        val projections = ToolUtil.getProjections()
        // Reads column 1 of the first row of the ToolUtil projection. An empty cursor gives "",
        // and a null cursor gives null.
        val cursor: Cursor? = contentResolver.query(uri!!, projections, null, null, null)
        if (cursor != null) {
            var res = ""
            if (cursor.moveToFirst()) {
                res = cursor.getString(1)
            }
            cursor.close()
            return res
        }
        return null
    }

    /**
     * 识别银行卡信息
     */
    private fun recognizeBitmap(bitmap: Bitmap) {
        // The Base64 text has its line breaks removed so it travels as one unbroken value.
        val photo = Base64Image.smallBitmapToString(bitmap)
        recognizeCard(photo.replace("\n", ""))
    }

    override fun onDestroy() {
        super.onDestroy()
        smsCountdown.cancel()
    }

    /**
     * 绑定银行卡
     */
    private fun bindBankCard() {
        val arg = HashMap<String, String>()
        // Card spaces are stripped, the phone is trimmed of control and space characters, and the
        // SMS code is sent as typed.
        arg["trxTyp"] = "0201"
        arg["mobNo"] = iphone_no.text.toString().trim({ it <= ' ' })
        arg["cardNo"] = card_no.text.toString().replace(" ".toRegex(), "")
        arg["authMsg"] = authentication_num.text.toString()

        addDisposable(NetWorks.BankCardAuth(arg, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(commonData: CommonData) {
                showToast("绑定银行卡成功！")
                // Success closes the page. Next is re-enabled in onComplete or onError so a failed
                // bind can be retried.
                finish() //关闭页面
            }

            override fun onComplete() {
                super.onComplete()
                next_step.isEnabled = true
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                next_step.isEnabled = true
            }
        }))
    }

    /**
     * 发送短信验证码
     */
    private fun sendSmsCode() {
        val arg = HashMap<String, Any?>()
        // Uses the same trimmed phone and space-free card number as bindBankCard. The countdown
        // starts only on success.
        arg["authType"] = "3"  //认证类型
        arg["mobile"] = iphone_no.text.toString().trim({ it <= ' ' })  //手机号
        arg["bankCardNo"] = card_no.text.toString().replace(" ".toRegex(), "") //银行卡号
        addDisposable(NetWorks.signRequest(arg, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(commonData: CommonData) {
                showToast("验证码已发送，请注意查收！")
                smsCountdown.start()
            }

            override fun onComplete() {
                super.onComplete()
                next_step.isEnabled = true
            }
        }))
    }

    /**
     * 检测银行卡号和手机号是否合法
     */
    private fun isInputValid(): Boolean {
        // card_no.isBankCardValid() runs first and decides by itself. The phone must then be exactly
        // 11 characters after trimming, e.g. "13800000000".
        if (!card_no.isBankCardValid()) {
            return false
        }
        if (iphone_no.text.toString().trim({ it <= ' ' }).length != 11) {
            showToast("请输入11位手机号码！")
            return false
        }
        return true
    }

    /**
     * 下一步点击监听器
     */
    private class NextStepClickListener(view: View, interval: Long, activity: AddUndersignCardLimitActivity) : OnSingleClickListener(view, interval) {
        /**
         * Holding the activity weakly means a click after destruction finds null and is ignored.
         */
        private val mActivity: WeakReference<AddUndersignCardLimitActivity> = WeakReference(activity)
        override fun onSingleClick(v: View) {
            val activity = mActivity.get() ?: return
            if (activity.isInputValid()) {
                // Next stays disabled while the card is checked. It is re-enabled when the card is
                // refused, when a check, rule or bind request fails, by a bind or SMS request
                // completing, or by typing in the code box.
                v.isEnabled = false
                activity.checkBankCard(activity.card_no.text.toString(), true)
            }
        }
    }

    /**
     * 点击获取验证码按钮
     */
    private class AuthenticationClickListener(view: View, interval: Long, activity: AddUndersignCardLimitActivity) : OnSingleClickListener(view, interval) {
        private val mActivity: WeakReference<AddUndersignCardLimitActivity> = WeakReference(activity)
        override fun onSingleClick(v: View) {
            val activity = mActivity.get() ?: return
            if (activity.isInputValid()) {
                activity.sendSmsCode()
            }
        }
    }

    override fun onBackPressed() {
        if (fromBackIcon) {
            // Shown only when opened with "ic_back". onLeftClick finishes the activity, and onRightClick
            // leaves the user on the page to continue.
            DialogUtils.showConfirmDialog(this, "提示", "取消后，可通过\"我的-卡包\"进行\n信用卡认证，提高交易限额", "取消", "继续认证", ContextCompat.getColor(this, R.color.c_000000), object : ConfirmDialog.ConfirmDialogListener {
                override fun onLeftClick() {
                    this@AddUndersignCardLimitActivity.finish()
                }

                override fun onRightClick() {
                }
            })
        } else {
            super.onBackPressed()
        }
    }

    /**
     * OCR识别点击监听器
     */
    private class OcrClickListener(view: View, interval: Long, activity: AddUndersignCardLimitActivity) : OnSingleClickListener(view, interval) {
        private val mActivity: WeakReference<AddUndersignCardLimitActivity> = WeakReference(activity)
        override fun onSingleClick(v: View) {
            mActivity.get()?.openCamera()
        }
    }

    /**
     * 用OCR识别银行卡号
     */
    private fun recognizeCard(photo: String) {
        val arg = HashMap<String, String?>()
        arg["photo"] = photo //照片
        arg["mobile"] = userMobile //手机号

        // Success fills card_no and checks the card without binding. A server error clears the
        // field and shows the returned message.
        addDisposable(NetWorks.bankCardOCR(arg, object : CommDataObserver<BankCardInfo>(true, this) {
            override fun onSuccess(info: BankCardInfo) {
                showToast("识别成功")
                card_no.setText(info.cardNo)
                checkBankCard(info.cardNo, false)
            }

            override fun onErrorOprate(commonData: CommonData) {
                card_no.setText("")
                showMessage(commonData.message)
            }
        }))
    }

    private fun queryChannelRules(isNeedBind: Boolean) {
        val arg = HashMap<String, Any?>()
        arg["authType"] = "2"   //鉴权类型
        arg["cardNo"] = card_no.text.toString().replace(" ".toRegex(), "")    //银行卡号
        addDisposable(NetWorks.getLdChannelThBankInfoRule(arg, object : CommDataObserver<BankChannelRules>(this) {
            override fun onSuccess(bankChannelRules: BankChannelRules) {
                // A value of 0 hides the SMS code row and binds right away when asked. Any other
                // value shows the row and binds only if a non-blank code was entered; otherwise a
                // toast asks for it.
                if (bankChannelRules.isNeedThHandle == 0) {
                    rl_authentiction.visibility = View.GONE
                    if (isNeedBind)
                        bindBankCard()
                } else {
                    rl_authentiction.visibility = View.VISIBLE
                    if (isNeedBind) {
                        if (!authentication_num.text.toString().isBlank())
                            bindBankCard()
                        else
                            showToast("请输入验证码！")
                    }
                }
            }

            override fun onErrorOprate(commonData: CommonData) {
                super.onErrorOprate(commonData)
                next_step.isEnabled = true
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                next_step.isEnabled = true
            }
        }))
    }

    /**
     * Any card type other than "2" or "3" shows a notice asking for a credit card and clears the
     * field. Accepted types move on to queryChannelRules with the same isNeedBind flag.
     */
    private fun checkBankCard(cardNo: String, isNeedBind: Boolean) {
        val arg = HashMap<String, String>()
        arg["cardNo"] = cardNo.replace(" ".toRegex(), "") //银行卡号
        addDisposable(NetWorks.GetBankCardInf(arg, object : CommDataObserver<BankCardInf>(true, this@AddUndersignCardLimitActivity) {
            override fun onSuccess(bankCardInf: BankCardInf) {
                if (bankCardInf.bankCardType != "2" && bankCardInf.bankCardType != "3") {
                    DialogUtils.showTipDialog(this@AddUndersignCardLimitActivity, "提示", "请输入信用卡", "确定", ContextCompat.getColor(ChanJetApplication.getInstance(), R.color.c_000000), null, ConfirmDialog.ActionDialogListener { })
                    card_no.setText("")
                    next_step.isEnabled = true
                } else {
                    queryChannelRules(isNeedBind)
                }
            }

            override fun onErrorOprate(commonData: CommonData) {
                card_no.setText("")
                next_step.isEnabled = true
                showMessage(commonData.message)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                next_step.isEnabled = true
            }
        }))
    }

    companion object {
        /**
         * Request code shared by ToolUtil's capture calls and onActivityResult.
         * PERMISSIONS_REQUEST_CAMERA tags both permission requests.
         */
        private const val TYPE_CAMERA = 0x01
        private const val PERMISSIONS_REQUEST_CAMERA = 120 // 相机权限

    }

}
