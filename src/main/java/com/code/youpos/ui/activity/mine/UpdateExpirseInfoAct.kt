/*
 * Runs a screen for updating ID card details. The user photographs the two sides of the card, each
 * photo is sent for recognition to fill in the card number and validity dates, and the result is
 * then submitted. Tapping view idz or idf stores 1 or 2 in requestCode and checks permissions. A
 * matching camera result is decoded on a background thread and handed to applyPhoto, which keeps
 * it as Base64 and calls recognizeIdCard. The finish button runs validateInput, then fetchToken,
 * then submitCertReplace. requestCode is shared state that decides which photo slot every later
 * step fills.
 */
package com.code.youpos.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.code.youpos.R
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.Base64Image
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToastUtil
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.AppUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DatePickerHelper
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TimeView.DatePickerView

import kotlinx.android.synthetic.main.activity_exprise_info.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UpdateExpirseInfoAct : BaseActivity() {
    /**
     * Base64 of the photo taken with requestCode 1, with newlines removed; validateInput rejects
     * the form while this or backPhoto is empty.
     */
    private var frontPhoto: String? = null
    private var backPhoto: String? = null
    /**
     * Tells the steps which side is being captured: 1 means view idz and frontPhoto, 2 means idf
     * and backPhoto. It must be set before checkPermissions, because openCamera, onActivityResult
     * and applyPhoto all read it.
     */
    private var requestCode = 0
    /**
     * Used only when scoped storage is off; loadCameraPhoto may point it at a renamed file.
     */
    private var photoFile: File? = null
    /**
     * Used only under scoped storage; other classes can read it, but only this class sets it.
     */
    var photoUri: Uri? = null
        private set

    /**
     * Request code that requestPermissions passes on to ActivityCompat, so the answer comes back
     * through onRequestPermissionsResult.
     */
    private val permissionRequestCode = 0x7A
    private val permissionsChecker: PermissionsChecker by lazy { PermissionsChecker(this) }

    /**
     * If any permission is missing, a rationale is shown and the request is made only after
     * onConfirm; the granted case then continues in onRequestPermissionsResult. If nothing is
     * missing, AppUtils.prepareDir runs first and then openCamera.
     */
    private fun checkPermissions() {
        val missing = permissionsChecker.findDeniedPermissions(*permissionsChecker.permissions)
        if (missing.isNotEmpty()) {
            permissionsChecker.requestWithRationale(
                this,
                "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissions(missing, permissionRequestCode)
                    }
                }
            )
        } else {
            AppUtils.prepareDir()
            openCamera()
        }
    }

    /**
     * Rules are checked in order and the first failure picks the message; an empty string means
     * the input passed. Example: both dates filled but no back photo gives the photo message.
     */
    private fun validateInput(): Boolean {
        val error =
            when {
                StringUtils.isEmpty(backPhoto) || StringUtils.isEmpty(frontPhoto) -> "请上传身份证照片"
                startTime.text.toString().isBlank() || endTime.text.toString().isBlank() ->
                    "请上传身份证照片或填写身份证有效期"
                else -> ""
            }
        if (error.isNotBlank()) {
            ToastUtil.show(this, error)
            return false
        }
        return true
    }

    /**
     * A fresh token is requested with type "75" on every submit; the result is cast to Token, so
     * any other type throws ClassCastException.
     */
    private fun fetchToken() {
        TokenManager.getInstance().getToken(
            this, "75",
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    val token = (data as Token).token
                    submitCertReplace(token)
                }
            }
        )
    }

    /**
     * Hyphens are removed from both dates, so "2020-01-15" is sent as "20200115"; the end value
     * first goes through DatePickerHelper.submitEndTime with the start and end text.
     */
    private fun submitCertReplace(token: String) {
        val params: Map<String, String> = mapOf(
            "token" to token,
            "accountIdCard" to account.text.toString(),
            "idcardStartTime" to startTime.text.toString().replace("-", ""),
            "idcardEndTime" to DatePickerHelper.submitEndTime(startTime.text.toString(), endTime.text.toString())
                .replace("-", "")
        )
        // On success the screen shows a toast and closes itself.
        addDisposable(NetWorks.certReplace(params, object : CommDataObserver<CommonData>(this@UpdateExpirseInfoAct) {
            override fun onSuccess(data: CommonData?) {
                showToast("提交成功")
                finish()
            }
        }))
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from another package's R class; the synthetic properties account,
        // startTime and endTime used elsewhere are bound to this same layout.
        setContentView(com.code.ldposyou.R.layout.activity_exprise_info)
        val backAdd = findViewById<ImageView>(R.id.back_add)
        val okAdd = findViewById<TextView>(R.id.ok_add)
        val year = findViewById<DatePickerView>(R.id.year)
        val month = findViewById<DatePickerView>(R.id.month)
        val day = findViewById<DatePickerView>(R.id.day)
        val selectTitle = findViewById<TextView>(R.id.select_title)
        val selectYear = findViewById<FrameLayout>(R.id.select_year)
        val startTime = findViewById<TextView>(R.id.startTime)
        val endTime = findViewById<TextView>(R.id.endTime)
        // The created DatePickerHelper is not stored in any field.
        DatePickerHelper(this, backAdd, okAdd, year, month, day, selectTitle, selectYear, startTime, endTime)
        findViewById<ImageView>(R.id.idz).setOnClickListener {
            requestCode = 1
            checkPermissions()
        }
        findViewById<ImageView>(R.id.idf).setOnClickListener {
            requestCode = 2
            checkPermissions()
        }
        findViewById<Button>(R.id.finish).setOnClickListener {
            if (validateInput()) {
                fetchToken()
            }
        }
    }

    /**
     * openCamera runs only when handleRequestPermissionsResult returns RESULT_GRANTED; the super
     * call comes after in every case.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val result = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Chooses a content Uri or a file depending on ToolUtil.isAndroidQ, both built with the
     * current requestCode; on any exception a toast is shown and the previous Uri or file stays in
     * place.
     */
    private fun openCamera() {
        try {
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, requestCode)
            } else {
                photoFile = ToolUtil.takePhoto(this, requestCode)
            }
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The comparison is with the field this.requestCode (1 or 2), because the parameter of the
        // same name shadows it; results for any other code are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            handleCameraResult(data, requestCode)
        }
    }

    /**
     * The Intent data is not read. Under scoped storage the Uri is used; otherwise
     * photoFile must exist as a regular file, or the missing photo is reported.
     */
    private fun handleCameraResult(data: Intent?, requestCode: Int) {
        if (ToolUtil.isAndroidQ()) {
            if (photoUri != null) loadCameraPhotoFromUri() else showMessage("拍照保存的图片不存在")
            return
        }
        if (photoFile?.isFile == true) {
            loadCameraPhoto()
            return
        }
        showMessage("拍照保存的图片不存在")
    }

    /**
     * cardType is 1 or 2, as passed by applyPhoto; mobile may be null, which is why the map allows
     * null values. After recognition, each field keeps its current text whenever the recognized
     * value is empty.
     */
    private fun recognizeIdCard(cardType: Int, photo: String) {
        val params: Map<String, String?> = mapOf(
            "photo" to photo,
            "cardType" to cardType.toString(),
            "mobile" to AppConfig.merchantInformation?.mobile
        )
        addDisposable(NetWorks.idCardOCR(params, object : CommDataObserver<IdCardInfo>(this@UpdateExpirseInfoAct) {
            override fun onSuccess(data: IdCardInfo?) {
                showToast("识别成功")
                if (data != null) {
                    account.text = if (StringUtils.isEmpty(data.idNo)) account.text.toString() else data.idNo
                    startTime.text =
                        if (StringUtils.isEmpty(data.validBegin)) startTime.text.toString() else data.validBegin
                    // The end text is built from both validBegin and validEnd by
                    // DatePickerHelper.displayEndTime.
                    val endText = DatePickerHelper.displayEndTime(data.validBegin, data.validEnd)
                    endTime.text =
                        if (StringUtils.isEmpty(endText))
                            endTime.text.toString()
                        else endText
                }
            }
        }))
    }

    /**
     * Works off the main thread. It renames photoFile to a name like IMG_yyyyMMdd_HH_mm_ss.jpg,
     * but only when no file of that name exists and the rename succeeds. It then scans the file
     * and builds a Uri; the bitmap and view work go back through runOnUiThread.
     */
    private fun loadCameraPhoto() {
        showLoading()
        Thread(Runnable {
            val timeFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            val timestamp = timeFormat.format(Date())
            val fileName = String.format("IMG_%s.jpg", timestamp)
            val file = File(photoFile?.parentFile, fileName)
            if (!file.exists() && (photoFile?.renameTo(file) == true)) {
                photoFile = file
            }
            // inJustDecodeBounds makes this read only the image bounds and no pixels.
            BitmapFactory.decodeFile(photoFile?.absolutePath, BitmapFactory.Options().apply { inJustDecodeBounds = true })
            ImageScanner.scanFile(this, photoFile)
            val imageUri = FileUriUtil.getUriForFile(this, photoFile)
            runOnUiThread {
                hideLoading()
                // A non-empty path is decoded upright by autoRotateBitmap; a null or empty path
                // leaves the bitmap to ImageSizeCompress on the Uri.
                val bitmap =
                    if (photoFile != null) {
                        if (!photoFile?.absolutePath.isNullOrEmpty()) {
                            Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                        } else {
                            Base64Image.ImageSizeCompress(this, imageUri)
                        }
                    } else {
                        Base64Image.ImageSizeCompress(this, imageUri)
                    }
                applyPhoto(bitmap)
            }
        }).start()
    }

    private fun loadCameraPhotoFromUri() {
        showLoading()
        Thread(Runnable {
            // Returns early from the Runnable when the path is null.
            val picPath = queryPath(photoUri)
            if (picPath == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Runnable
            }
            runOnUiThread {
                hideLoading()
                val bitmap =
                    if (picPath.isNotEmpty()) {
                        Base64Image.autoRotateBitmap(picPath)
                    } else {
                        Base64Image.ImageSizeCompress(this, photoUri)
                    }
                applyPhoto(bitmap)
            }
        }).start()
    }

    /**
     * Queries the Uri with ToolUtil.getProjections and reads column index 1 of the first row. It
     * gives an empty string when there is no row and null when the cursor is null; uri!! throws
     * if photoUri was never set.
     */
    private fun queryPath(uri: Uri?): String? {
        val proj = ToolUtil.getProjections()
        val cursor = contentResolver.query(uri!!, proj, null, null, null)
        if (cursor != null) {
            val path = if (cursor.moveToFirst()) cursor.getString(1) else ""
            cursor.close()
            return path
        }
        return null
    }

    /**
     * requestCode decides which view, label and field receive the bitmap, and any other value does
     * nothing. Recognition runs only when the Base64 result is not empty.
     */
    private fun applyPhoto(bitmap: Bitmap) {
        when (requestCode) {
            1 -> {
                findViewById<ImageView>(R.id.idz).setImageBitmap(bitmap)
                findViewById<TextView>(R.id.tvidz).visibility = View.GONE
                frontPhoto = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                if (!StringUtils.isEmpty(frontPhoto)) {
                    recognizeIdCard(1, frontPhoto!!)
                }
            }
            2 -> {
                findViewById<ImageView>(R.id.idf).setImageBitmap(bitmap)
                findViewById<TextView>(R.id.tvidf).visibility = View.GONE
                backPhoto = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                if (!StringUtils.isEmpty(backPhoto)) {
                    recognizeIdCard(2, backPhoto!!)
                }
            }
        }
    }

    /**
     * Converts the list to the array that ActivityCompat.requestPermissions expects.
     */
    private fun requestPermissions(missing: List<String>, permissionRequestCode: Int) {
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), permissionRequestCode)
    }
}
