/*
 * Runs the enterprise account-opening screen, where the merchant enters a device barcode (typed or
 * scanned) and photographs several documents before applying. onCreate builds the application
 * bean, requests startup permissions, loads merchant info and wires every button. A photo button
 * stores its code in photoRequestCode and opens the camera. onActivityResult sends scan results to
 * the barcode field and every other result through handlePhotoResult, uploadPhoto and
 * uploadPhotoBase64. Next runs checkInputs, then requestToken, then submitApply. The global
 * ImageContainer is shared throughout and is cleared on successful submit, on confirmed exit and
 * in onDestroy.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.code.youpos.R
import com.code.youpos.core.callback.CallbackDefaults
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.activity.scan.ScanActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.google.gson.Gson

class EnterPriseOpenAccAct : BaseActivity() {

    /**
     * Created in onCreate before any listener is wired. It carries the token, image list and
     * barcode into submitApply.
     */
    private lateinit var intoNet: EnterPriseNet

    /**
     * Set by a photo listener just before the camera opens and read again in onActivityResult.
     * Only one photo can be pending, because tapping another photo button first overwrites it.
     */
    private var photoRequestCode = 0
    /**
     * Distinguishes scanner results from photo results in onActivityResult, since it differs from
     * every code the photo listeners assign.
     */
    private val scanRequestCode = 202
    /**
     * Lazy, so the checker is created on first use, after the activity exists.
     */
    private val checker: PermissionsChecker by lazy { PermissionsChecker(this) }
    /**
     * The same name is used when taking the photo and when reloading it from AppConstants.picDir,
     * so the two must stay equal.
     */
    private val photoFileName = "card_pic.jpg"

    //region   +申请权限
    private fun requestStartupPermissions() {
        // Runtime permissions exist only from API 23, so older devices request nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checker.lacksPermissions(*checker.permissions)) {
                // Shares request code 120 with startScan, and both results arrive in
                // onRequestPermissionsResult.
                requestPermissions(checker.permissions, 120)
            }
        }
    }

    /**
     * Checks the barcode first, then the image keys in the order listed, and toasts only the first
     * missing item. For example, with a barcode entered but key "11" absent, it shows that message
     * and returns false without checking later keys.
     */
    private fun checkInputs(): Boolean {
        val msg = when {
            findViewById<EditText>(R.id.sms_nu).text.toString().isBlank()->"请输入或扫描机器背后的条形码"
            !ImageContainer.exist("5") -> "请拍摄法人手持身份证照片"
            !ImageContainer.exist("11") -> "请拍摄开户许可证照片"
            !ImageContainer.exist("101") -> "请拍摄门头照照片"
            !ImageContainer.exist("27") -> "请拍摄收银台照片"
            !ImageContainer.exist("26") -> "请拍摄经营场所照片"
            else -> ""
        }
        // An empty message means every check passed.
        if (msg.isNotBlank()) {
            showToast(msg)
            return false
        }
        return true
    }

    /**
     * Fetches a token of type "62" and submits only from onSuccess, so the application is never
     * sent without a token. Failures go to CallbackDefaults.handleFailure.
     */
    private fun requestToken() {
        TokenManager.getInstance().getToken(this, "62",object : ResultCallback {
            override fun onSuccess(result: Any?) {
                // Assumes the success result is a Token.
                val token = result as Token
                intoNet.token = token.token
                submitApply()
            }

            override fun onFailure(success: Boolean, errorMessage: String?) {
                CallbackDefaults.handleFailure(this, success, errorMessage)
            }
        })
    }

    private fun showMerchantName(){
        findViewById<TextView>(R.id.door_name).text = AppConfig.merchantInformation.merchName
    }

    private fun submitApply() {
        intoNet.imageList = ImageContainer.list
        intoNet.snNo = (findViewById<EditText>(R.id.sms_nu)).text.toString()
        // The Gson round trip turns the bean into a generic map for registerApply. Gson by default
        // drops null fields and reads numbers back as Double.
        val map = Gson().fromJson(
            Gson().toJson(intoNet),
            HashMap<String, Any>()::class.java
        )
        addDisposable(NetWorks.registerApply(map, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(data: CommonData?) {
                // Clears the images so a later application starts empty.
                ImageContainer.clear()
                // Level and mobile come from AppConfig.merchantInformation, which loadMerchantInfo
                // filled.
                startActivity(Intent(this@EnterPriseOpenAccAct, C1AuthAgreeAct::class.java)
                    .putExtra("level", AppConfig.merchantInformation.gradeMerchLevel)
                    .putExtra("mobile", AppConfig.merchantInformation.mobile)
                )
                // Finishes so that going back from the agreement screen does not return to this
                // form.
                finish()
            }
        }))
    }
    //endregion  *申请权限

    //region   +启动拍照
    private fun openCamera() {
        // Any exception from takePhoto is reported as missing camera permission.
        try {
            ToolUtil.takePhoto(this, photoRequestCode, photoFileName)
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }
    //endregion  *启动拍照

    //region   +描扫二维码
    @TargetApi(Build.VERSION_CODES.M)
    private fun startScan() {
        // When permission is missing, this only requests it and returns. The user must tap scan
        // again, because onRequestPermissionsResult never restarts the scan.
        if (checker.lacksPermissions(*checker.scanPermissions)) {
            requestPermissions(checker.scanPermissions, 120)
            return
        }
        startActivityForResult(Intent(this, ScanActivity::class.java), scanRequestCode)
    }
    //endregion  *描扫二维码

    //region   +点击事件
    private inner class ScanClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            startScan()
        }
    }

    private inner class InHandClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            // Each photo listener sets its own code before opening the camera so the result can be
            // matched to its slot.
            photoRequestCode = 0x25
            openCamera()
        }
    }

    private inner class OpenXukeClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            photoRequestCode = 0x40
            openCamera()
        }
    }

    private inner class InDoorClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            photoRequestCode = 0x45
            openCamera()
        }
    }

    private inner class ShouyintaiClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            photoRequestCode = 0x3b
            openCamera()
        }
    }

    private inner class FeifarenClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            photoRequestCode = 0x51
            openCamera()
        }
    }

    private inner class BuschangsuoClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            photoRequestCode =
                0x3a
            openCamera()
        }
    }

    private inner class NextClickListener(view: View, delayMillis: Long, activity: Activity) : DelayClickListener(view, delayMillis, activity){
        override fun onDelayClick(v: View?) {
            // A token is fetched only after every input passes validation.
            if (checkInputs()) {
                requestToken()
            }
        }
    }

    /**
     * Back is consumed on both key down and key up so the default finish never runs. onBackPressed
     * fires only on up, so one press shows one dialog.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                }

                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }
    //endregion  *点击事件

    //region   +弹出提示
    fun showExitDialog(){
        // Only the confirm action is handled: it discards the collected images and opens the login
        // screen.
        DialogUtils.showConfirmDialog(this,"温馨提示",getString(com.code.ldposyou.R.string.enterprise_tologin),"取消","确定",object : ConfirmDialog.ActionDialogListener {
            override fun onClick() {
                ImageContainer.clear()
                openActivity(
                    LoginAndRegActivity::class.java)
            }
        })
    }
    //endregion  *弹出提示

    //region   +加载数据
    fun loadMerchantInfo(){
        // Passes null params and false to the observer. The result replaces the global
        // AppConfig.merchantInformation, which showMerchantName and submitApply both read.
        addDisposable(NetWorks.Information(null,object : CommDataObserver<MerchantInformation>(this,false){
            override fun onSuccess(data: MerchantInformation?) {
                AppConfig.merchantInformation = data
                showMerchantName()
            }
        }))
    }

    //endregion   *加载数据

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK are ignored, so a cancelled photo uploads nothing and leaves
        // photoRequestCode as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == scanRequestCode) {
                data?.let {
                    // A missing barCode extra gives null, which an EditText shows as empty text.
                    findViewById<EditText>(R.id.sms_nu).setText(it.extras?.getString("barCode"))
                }
            } else {
                // Passes the stored photoRequestCode rather than the incoming requestCode.
                handlePhotoResult(data, photoRequestCode)
            }
        }
    }

    /**
     * Every back path, including the top-bar button and the back key, ends at the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_enterprise_openaccout)
        // Must run before the listeners are wired, because requestToken and submitApply write to
        // it.
        intoNet = EnterPriseNet()
        requestStartupPermissions()

        loadMerchantInfo()
        findViewById<TopView>(R.id.top_view).setOnclick(object :  View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Opens the settlement screen in edit mode without finishing this one.
        findViewById<TopView>(R.id.top_view).setOkSubmitOnclick(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@EnterPriseOpenAccAct, EnterPriseSettleInfoAct::class.java)
                    .putExtra("isEdit", true))
            }
        })

        // Every listener gets its own view and 2000 ms.
        findViewById<ImageView>(R.id.btn_scan).setOnClickListener(ScanClickListener(findViewById(R.id.btn_scan),2000,this))
        findViewById<ImageView>(R.id.inHand).setOnClickListener(InHandClickListener(findViewById(R.id.inHand),2000,this))
        findViewById<ImageView>(R.id.inopenxuke).setOnClickListener(OpenXukeClickListener(findViewById(R.id.inopenxuke),2000,this))
        findViewById<ImageView>(R.id.inDoor).setOnClickListener(InDoorClickListener(findViewById(R.id.inDoor),2000,this))
        findViewById<ImageView>(R.id.inshouyintai).setOnClickListener(ShouyintaiClickListener(findViewById(R.id.inshouyintai),2000,this))
        findViewById<ImageView>(R.id.inFeifaren).setOnClickListener(FeifarenClickListener(findViewById(R.id.inFeifaren),2000,this))
        findViewById<ImageView>(R.id.inBuschangsuo).setOnClickListener(BuschangsuoClickListener(findViewById(R.id.inBuschangsuo),2000,this))
        findViewById<Button>(R.id.btn_next).setOnClickListener(NextClickListener(findViewById(R.id.btn_next),2000,this))
    }

    override fun onDestroy() {
        ImageContainer.clear()
        // Also removes the camera file named by photoFileName, because it lives in
        // AppConstants.picDir.
        AppUtils.clearDirectory(AppConstants.picDir)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only RESULT_ASK_AGAIN triggers another startup permission request.
        val result = checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (result == PermissionsChecker.RESULT_GRANTED) {
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestStartupPermissions()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun handlePhotoResult(data: Intent?, requestCode: Int) {
        // Uses the bitmap in the "data" extra when there is one. Otherwise it loads the file the
        // camera wrote.
        val imgBitmap  = if (data?.extras?.get("data") != null) {
            data.extras?.get("data") as Bitmap
        } else {
            Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName)
        }
        uploadPhoto(requestCode, imgBitmap )
    }

    private fun uploadPhoto(requestCode: Int, imgBitmap: Bitmap) {
        val base64Str = Base64Image.smallBitmapToString(imgBitmap)
        // Newlines are stripped before the emptiness check and the upload, so a line-wrapped
        // encoding is sent as one string.
        if (!StringUtils.isEmpty(base64Str.replace("\n", ""))) {
            uploadPhotoBase64(requestCode, base64Str.replace("\n", ""), imgBitmap)
        } else {
            // An empty encoding asks the user to take the photo again.
            showToast("请重新拍摄")
        }
    }

    private fun uploadPhotoBase64(requestCode: Int, base64Str: String, imgBitmap: Bitmap) {
        // Fetches a token of type "68" and hands the encoded string, slot code and bitmap to
        // UploadPhotoCallback.
        TokenManager.getInstance().getToken(this, "68", UploadPhotoCallback(this, base64Str, requestCode, imgBitmap))
    }
}
