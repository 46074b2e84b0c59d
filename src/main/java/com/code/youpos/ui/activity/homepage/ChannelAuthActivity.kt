/*
 * Runs a bank card authorization screen. The user enters card number, name, ID number and phone,
 * requests an SMS code, then submits them all. A camera photo of the card can fill in the card
 * number through OCR. The OCR path runs OcrClickListener, then takePhoto with a permission check,
 * then the camera with request code 1, then onActivityResult. From there handleCameraUri or
 * handleCameraFile decodes off the main thread, and uploadThumbnail and recognizeBankCard run on
 * the UI thread. photoUri and photoFile carry the capture target from takePhoto to
 * onActivityResult, and the Android version check decides which of the two is used.
 */
package com.code.youpos.ui.activity.homepage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.CommonData
import com.code.youpos.util.Base64Image
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.CountdownButton
import kotlinx.android.synthetic.main.activity_channel_auth.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ChannelAuthActivity : BaseActivity() {
    /**
     * Set only on the Android Q path of takePhoto. onActivityResult requires it to be non-null
     * before handleCameraUri runs.
     */
    private var photoUri: Uri? = null

    /**
     * Set on the pre-Q path. handleCameraFile may replace it with the renamed file.
     */
    private var photoFile: File? = null

    /**
     * Bound to btn_sms in initViews. It is started only after an SMS send succeeds and cancelled
     * in onDestroy.
     */
    private val smsCountdown = CountdownButton(60, "%sS", "获取验证码")

    /**
     * Read once in initViews and sent as the mobile field of every OCR request.
     */
    private var userName: String? = null

    /**
     * 权限检测器
     */
    private val permissionsChecker by lazy {
        PermissionsChecker(this)
    }

    private fun initViews() {
        userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names",""))
        smsCountdown.bindButton(btn_sms)
        // All three buttons use a 2000 ms repeat-click interval, enforced by their listener
        // classes.
        btn_sms.setOnClickListener(SmsClickListener(btn_sms, 2000L,this))
        btn_ocr.setOnClickListener(OcrClickListener(btn_ocr, 2000L,this))
        add.setOnClickListener(SubmitClickListener(add, 2000L,this))
    }

    @SuppressLint("NewApi")
    private fun takePhoto() {
        try {
            // The permission array is spread into the vararg check. Any missing entry triggers a
            // request instead of opening the camera.
            if (permissionsChecker.lacksPermissions(*permissionsChecker.permissions)) {
                //缺权限，先申请权限
                requestPermissions(permissionsChecker.permissions, 120)
            } else {
                //去拍照页面
                if (ToolUtil.isAndroidQ()) {
                    //android q版本拍照，保存返回的uri
                    photoUri = ToolUtil.takePhotoForQ(this, 1)
                } else {
                    //android q以前的版本,将拍照的结果保存到photoFile中,返回时直接取用此file即可
                    photoFile = ToolUtil.takePhoto(this, 1)
                }
            }
        } catch (e: Exception) {
            // Any exception from the permission check or the camera launch ends in this toast. No
            // photo state is changed.
            Toast.makeText(this, "请设置访问相机的权限！", Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // RESULT_GRANTED retries takePhoto, and RESULT_ASK_AGAIN asks again for the denied
        // permissions with the same request code 120; any other result does nothing here.
        when (permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            PermissionsChecker.RESULT_GRANTED -> takePhoto()
            PermissionsChecker.RESULT_ASK_AGAIN -> {
                requestPermissions(permissionsChecker.deniedPermissions, 120)
            }
        }
        // super is called after the result is handled, whatever branch ran.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture returns here and leaves photoUri and photoFile as they were.
        if (resultCode != RESULT_OK) {
            return
        }
        // Request code 1 is the one passed to ToolUtil.takePhotoForQ and ToolUtil.takePhoto in takePhoto.
        if (requestCode == 1) {
            when {
                ToolUtil.isAndroidQ() -> {
                    if (photoUri != null) handleCameraUri() else showMessage("拍照保存的图片不存在")
                }
                else -> {
                    // The safe call makes a null photoFile count as not a file, so it shows the
                    // error message.
                    if (photoFile?.isFile == true)
                        handleCameraFile()
                    else
                        showMessage("拍照保存的图片不存在")
                }
            }
        }
    }

    private fun handleCameraFile() {
        showLoading()

        // Renaming, bound decoding and scanning run on a worker thread. Bitmap creation and the
        // upload are posted back with runOnUiThread.
        Thread {
            //android q以前的版本, 可能需要更名，然后将其扫描到相册
            val df = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            // Names have one-second resolution. Two captures in the same second map to the same
            // name, and the exists check below then skips the rename.
            val filename = String.format("IMG_%s.jpg", df.format(Date()))
            val newFile = File(photoFile?.parentFile, filename)
            // The rename happens only if the target is free and renameTo succeeds. Otherwise
            // photoFile keeps pointing at the original capture.
            if (!newFile.exists() && photoFile?.renameTo(newFile) == true) {
                photoFile = newFile
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            ImageScanner.scanFile(this, photoFile)
            // The uri is computed here on the worker thread. It is used only when photoFile is
            // null or has an empty path.
            val uri = FileUriUtil.getUriForFile(this, photoFile)

            runOnUiThread {
                hideLoading()
                // A non-empty path is preferred and goes through autoRotateBitmap. Otherwise the
                // image is compressed from the uri.
                val bitmap = if (photoFile != null) {
                    if (!photoFile?.absolutePath.isNullOrEmpty())
                        Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                    else
                        Base64Image.ImageSizeCompress(this, uri)
                } else
                    Base64Image.ImageSizeCompress(this, uri)

                uploadThumbnail(bitmap)
            }
        }.start()
    }

    private fun handleCameraUri() {
        showLoading()
        Thread {
            // getPathFromUri returns null when the query gives no cursor and "" when the cursor
            // has no rows. These two cases are handled differently below.
            val path = getPathFromUri(photoUri)
            // A null path only hides the loading state. The user gets no message.
            if (path == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Thread
            }
            runOnUiThread {
                hideLoading()
                // An empty path, meaning no matching row, falls back to compressing from photoUri.
                val bitmap = if(!path.isNullOrEmpty())
                    Base64Image.autoRotateBitmap(path)
                else
                    Base64Image.ImageSizeCompress(this, photoUri)

                uploadThumbnail(bitmap)
            }
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_auth)
        initViews()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer updates a button of a destroyed activity.
        smsCountdown.cancel()
    }

    /**
     * The checks run in this order and stop at the first failure with a toast. Trimming drops
     * every character at or below space. For example, a 17-character ID number fails the third
     * check even if card and name are filled.
     */
    private fun validateForm(): Boolean {
        if (StringUtils.isEmpty(card_no.text.toString().trim { it <= ' ' })) {
            showToast("卡号不能为空！")
            return false
        }
        if (StringUtils.isEmpty(card_user_name.text.toString().trim { it <= ' ' })) {
            showToast("姓名不能为空！")
            return false
        }
        // Only the length is checked. The content of the ID number is not.
        if (card_type_no.text.toString().trim { it <= ' ' }.length != 18) {
            showToast("身份证号码必须是18位！")
            return false
        }
        if (iphone_no.text.toString().trim { it <= ' ' }.length != 11) {
            showToast("请输入11位手机号码！")
            return false
        }

        return true
    }

    /**
     * On success only card_no is filled in. The other fields are left as typed.
     */
    private fun recognizeBankCard(photo: String) {
        val params = HashMap<String, String?>()
        params["photo"] = photo
        params["mobile"] = userName
        addDisposable(NetWorks.bankCardOCR(params, object : CommDataObserver<BankCardInfo>(this) {
            override fun onSuccess(info: BankCardInfo) {
                showToast("识别成功")
                card_no.setText(info.cardNo)
            }
        }))
    }


    private fun uploadThumbnail(bitmap: Bitmap) {
        // Newlines are stripped from the Base64 text before it is sent as the photo field.
        val image = Base64Image.smallBitmapToString(bitmap)
        recognizeBankCard(image.replace("\n",""))
    }

    /**
     * 获取uri对应图片的真实路径
     *
     * @param fileUri fileUri
     * @return 文件路径
     */
    private fun getPathFromUri(fileUri: Uri?): String? {
        val projections = ToolUtil.getProjections()

        // fileUri must be non-null or the !! throws. The only caller passes photoUri, which
        // onActivityResult checked before starting the thread.
        val cursor = contentResolver.query(fileUri!!, projections, null, null, null)

        if (cursor != null) {
            // Reads column index 1 of the projection from ToolUtil.getProjections. An empty cursor
            // yields "".
            val path = if (cursor.moveToFirst()) cursor.getString(1) else ""
            cursor.close()
            return path
        }
        return null
    }

    private fun submitCardAuth() {
        val params = HashMap<String, String>()
        // All spaces are removed, so "6222 0000" is sent as "62220000". Name, ID number and phone
        // are sent untrimmed.
        params["bankCardNo"] = card_no.text.toString().replace(" ".toRegex(),"")
        params["bankCardName"] = card_user_name.text.toString()
        params["idNum"] = card_type_no.text.toString()
        params["mobile"] = iphone_no.text.toString()
        // The code is sent even when the code row is hidden and was never checked.
        params["message"] = authentication_num.text.toString()
        addDisposable(NetWorks.channelThCardAuth(params, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(commonData: CommonData) {
                showToast(commonData.message)
                // The screen closes only after the server reports success.
                finish()
            }
        }))
    }

    private fun sendSmsCode() {
        val params = HashMap<String, Any>()
        params["authType"] = "4"
        // The card number is cleaned the same way as in submitCardAuth, so the SMS request and the
        // later submit send matching values.
        params["bankCardNo"] = card_no.text.toString().replace(" ".toRegex(),"")
        params["idNum"] = card_type_no.text.toString()
        params["mobile"] = iphone_no.text.toString()
        params["bankCardName"] = card_user_name.text.toString()

        addDisposable(NetWorks.signRequest(params, object : CommDataObserver<CommonData>(this) {
            override fun onSuccess(commonData: CommonData) {
                showToast("验证码已发送，请注意查收！")
                // The countdown starts only on success, so a failed request leaves the button
                // ready to send again.
                smsCountdown.start()
            }
        }))
    }

    /**
     * A click counts if more than interval ms have passed since the click time recorded for
     * target, or if target is Checkable. For example, with interval 2000, clicks at 0 and 1500 ms
     * let only the first through, and a click at 2100 ms is accepted. The time is recorded only
     * for accepted clicks.
     */
    class SubmitClickListener(private val target: View, private val interval: Long, private val activity: ChannelAuthActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val time = System.currentTimeMillis()
            val intervalPassed = time - ClickUtils.getClickTime(target) > interval

            if (intervalPassed || target is Checkable) {
                ClickUtils.setClickTime(target, time)

                if (activity.validateForm()) {
                    // The code is required only while rl_authentiction is visible.
                    if(activity.rl_authentiction.visibility == View.VISIBLE)//显示验证码
                    {
                        //检查验证码是否为6位
                        if(activity.authentication_num.text.toString().trim { it <= ' ' }.length != 6)
                        {
                            activity.showToast("请输入验证码！")
                            return
                        }
                    }
                    activity.submitCardAuth()

                }
            }
        }
    }

    /**
     * Runs the same full form validation as submit, so all four fields must pass before a code is
     * requested.
     */
    class SmsClickListener(private val target: View, private val interval: Long, private val activity: ChannelAuthActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val time = System.currentTimeMillis()
            val intervalPassed = time - ClickUtils.getClickTime(target) > interval

            if (intervalPassed || target is Checkable) {
                ClickUtils.setClickTime(target, time)
                if (activity.validateForm()) {
                    activity.sendSmsCode()
                }
            }
        }
    }

    /**
     * Does no form validation. The photo can be taken before any field is filled.
     */
    class OcrClickListener(private val target: View, private val interval: Long, private val activity: ChannelAuthActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val time = System.currentTimeMillis()
            val intervalPassed = time - ClickUtils.getClickTime(target) > interval

            if (intervalPassed || target is Checkable) {
                ClickUtils.setClickTime(target, time)
                activity.takePhoto()
            }
        }
    }
}
