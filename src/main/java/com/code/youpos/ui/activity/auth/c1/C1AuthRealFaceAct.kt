/*
 * Drives a real-name verification step where the user proves identity either by an action-based
 * liveness check or by a face photo taken with the camera, uploads the captured image, then
 * submits verification. onCreate reads isAllowComparison from the intent, initializes
 * FaceSDKManager and wires three click handlers that ignore repeat clicks. Tapping the image goes
 * through the permission gate in openAlbum to either the liveness screen (showTips) or the camera
 * (openCamera). Results return in onActivityResult, become a bitmap, are uploaded and set
 * isLiveDone, which the finish button needs before authentication runs. Server replies can switch
 * to the photo path by resetting isAllowComparison and isLiveDone.
 */
package com.code.youpos.ui.activity.auth.c1

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.baidu.idl.face.platform.utils.Base64Utils
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.ClickUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.baiduface.FaceLivenessExpActivity
import com.code.youpos.threelib.baiduface.QualityConfigManager
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.DeviceChecker
import com.code.youpos.ui.view.StepLineView
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.ui.view.dialog.FaceDialog
import com.code.youpos.ui.view.dialog.OnFaceMultiClickListener
import com.code.youpos.ui.view.dialog.TipsDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 活体认证检测
 */
class C1AuthRealFaceAct : BaseActivity() {
    /**
     * Request code for FaceLivenessExpActivity; onActivityResult uses it to tell liveness results
     * apart, and treats every other request code as a camera result.
     */
    private val REQUEST_FACE_CODE = 0x359
    /**
     * Lazy, so the Activity is fully constructed before it is handed to PermissionsChecker.
     */
    private val checker: PermissionsChecker by lazy { PermissionsChecker(this) }
    private val REQUEST_CODE_PERMISSION_CAMERA = 122
    /**
     * Selects the mode: true is the liveness check, false is the face photo. It also picks
     * imageType ("1" or "2") for the liveness upload and isNeedCheck ("0" or "1") for
     * authentication. It is read from the intent and only ever flipped to false by the switch
     * listeners.
     */
    private var isAllowComparison = false
    /**
     * Passed to the ToolUtil camera helpers and matched in both camera result handlers; only the
     * value 6 leads to an upload, and the image click sets it on the photo path.
     */
    private var currentState = 0
    /**
     * Set true only inside a successful image upload callback; checkTips blocks submission while
     * it is false.
     */
    private var isLiveDone = false
    /**
     * Written only from the SDK init callbacks on the UI thread; both the image click and showTips
     * require it before liveness can start.
     */
    var isInitSucceed = false
    /**
     * Remembers which path the last image tap chose, so openAlbum and onRequestPermissionsResult
     * continue down the same branch once permissions are in place.
     */
    private var isCamera = false
    /**
     * Set by the camera helper on Android Q and above, and read back by onCameraResultForQ.
     */
    var outUri: Uri? = null
    /**
     * Set by the camera helper below Android Q; onCameraResultForLessQ may replace it with a
     * renamed file.
     */
    private var outputImage: File? = null

    /**
     * Gate for both capture paths. If any camera or storage permission is missing, a dialog
     * explains why, and confirming it requests only the missing ones. The answer arrives in
     * onRequestPermissionsResult, which repeats the isCamera branch used here.
     */
    private fun openAlbum() {
        var deniedPermissions = checker.findDeniedPermissions(*checker.permissions)
        if (deniedPermissions.isNotEmpty()) {
            checker.requestWithRationale(this, "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作", object : PermissionsChecker.PermissionCallback {
                override fun onConfirm() = requestPermissions(deniedPermissions, REQUEST_CODE_PERMISSION_CAMERA)
            })
        } else {
            AppUtils.prepareDir()
            if (isCamera)
                showTips()
            else
                openCamera()
        }
    }

    /**
     * ActivityCompat.requestPermissions takes an array, so the list is copied element by element;
     * two missing permissions give a two-element array.
     */
    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        val array = arrayOfNulls<String>(permissions.size)
        for (i in permissions.indices) {
            array[i] = permissions[i]
        }
        ActivityCompat.requestPermissions(this, array, requestCode)
    }

    /**
     * Only one of outUri or outputImage is filled per call, matching the Q or below-Q branch later
     * taken in cameraPhotoResult. Any exception ends in a toast and no capture.
     */
    private fun openCamera() {
        try {
            if (ToolUtil.isAndroidQ()) {
                outUri = ToolUtil.takePhotoForQ(this, currentState)
            } else {
                outputImage = ToolUtil.takePhoto(this, currentState)
            }
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }

    /**
     * Returns true only when isLiveDone is set. Otherwise both modes produce a non-empty message,
     * which is toasted before returning false. Example: isAllowComparison=false, isLiveDone=false
     * gives "请进行人脸识别认证" and false.
     */
    private fun checkTips(): Boolean {
        val desc = when {
            isAllowComparison && !isLiveDone -> "请进行刷脸认证"
            !isAllowComparison && !isLiveDone -> "请进行人脸识别认证"
            else -> ""
        }
        if (desc.isNotBlank()) {
            showToast(desc)
            return false
        }
        return true
    }

    /**
     * Only response code "00" counts as success; it opens C1AuthOpenMerAct and finishes this
     * screen. Any other code reaching onSuccess does nothing.
     */
    private inner class AuthResultObserver(showLoading: Boolean, context: Context) : CommDataObserver<CommonData>(showLoading, context) {
        override fun onSuccess(data: CommonData?) {
            when (data?.code) {
                "00" -> {
                    showToast("实名认证成功")
                    startActivity(Intent(this@C1AuthRealFaceAct,C1AuthOpenMerAct::class.java))
                    finish()
                }
            }
        }

        /**
         * Code "41" offers a switch to photo mode through SwitchToIdCardListener. Any other error
         * opens FaceDialog with the server message, where the user can retry liveness or switch
         * modes.
         */
        override fun onErrorOprate(data: CommonData) {
            when (data.code) {
                "41" -> DialogUtils.showConfirmDialog(this@C1AuthRealFaceAct, "提示", "活体认证次数超限，您可通过人脸认证照继续操作，也可取消重试", "取消", "人脸认证照", SwitchToIdCardListener())
                else -> FaceDialog.newInstance(data.message, FaceDialogListener()).show(supportFragmentManager, "")
            }
        }
    }

    /**
     * 活体检测提交数据
     */
    private fun authentication() {
        showLoading()
        // isNeedCheck is "0" in liveness mode and "1" in photo mode; the subscription is
        // registered through addDisposable.
        addDisposable(NetWorks.authentication(mapOf("isNeedCheck" to if (isAllowComparison) "0" else "1"), AuthResultObserver(true, this)))
    }


    /**
     * Confirming the dialog starts the liveness screen only if SDK init has succeeded; otherwise
     * the confirm does nothing.
     */
    private fun showTips() = DialogUtils.showFaceTipDialog(this, object : TipsDialog.OnConfirmListener {
        override fun onClick() {
            if (isInitSucceed) {
                startActivityForResult(Intent(this@C1AuthRealFaceAct, FaceLivenessExpActivity::class.java), REQUEST_FACE_CODE)
            }
        }
    })

    /**
     * 启动人脸SDK前初始化
     */
    private fun initLicense() {
        // setFaceConfig must succeed before initialize so the SDK starts with the quality
        // thresholds; it fails when the quality config could not be loaded.
        if (!setFaceConfig()) {
            showToast("初始化失败 = json配置文件解析出错")
            return
        }
        // Both callbacks switch to the UI thread before showing a toast or writing isInitSucceed.
        FaceSDKManager.getInstance().initialize(this, "YOUR_LICENSE_ID", "idl-license.face-android",
                object : IInitCallback {
                    override fun initSuccess() {
                        runOnUiThread {
                            showToast("初始化成功")
                            isInitSucceed = true
                        }
                    }

                    override fun initFailure(errCode: Int, errMsg: String) {
                        runOnUiThread {
                            showToast("初始化失败 = " + errCode + ", " + errMsg)
                            isInitSucceed = false
                        }
                    }
                })
    }

    /**
     * Back is consumed on both key down and key up, but onBackPressed runs only on ACTION_UP, so
     * one press opens one confirmation dialog.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Builds four liveness actions, copies thresholds from QualityConfigManager, then adds fixed
     * detection settings. It returns false without writing the SDK config when no quality config
     * is available.
     */
    private fun setFaceConfig(): Boolean {
        val livenessList = ArrayList<LivenessTypeEnum>()
        livenessList.add(LivenessTypeEnum.Eye)
        livenessList.add(LivenessTypeEnum.Mouth)
        livenessList.add(LivenessTypeEnum.HeadRight)
        livenessList.add(LivenessTypeEnum.HeadLeft)

        val faceConfig = FaceSDKManager.getInstance().faceConfig
        val qualityConfigManager = QualityConfigManager.getInstance()
        // loadQualityConfig must run before qualityConfig is read, or the null check below fails.
        qualityConfigManager.loadQualityConfig(this, 0)
        val qualityConfig = qualityConfigManager.qualityConfig
        if (qualityConfig != null) {
            // 设置模糊度阈值
            faceConfig.blurnessValue = qualityConfig.blurnessValue
            // 设置最小光照阈值
            faceConfig.brightnessValue = qualityConfig.brightnessValue
            // 设置最大光照阈值
            faceConfig.brightnessMaxValue = qualityConfig.brightnessMaxValue
            // 设置左眼遮挡阈值
            faceConfig.occlusionLeftEyeValue = qualityConfig.occlusionLeftEyeValue
            // 设置右眼遮挡阈值
            faceConfig.occlusionRightEyeValue = qualityConfig.occlusionRightEyeValue
            // 设置鼻子遮挡阈值
            faceConfig.occlusionNoseValue = qualityConfig.occlusionNoseValue
            // 设置嘴巴遮挡阈值
            faceConfig.occlusionMouthValue = qualityConfig.occlusionMouthValue
            // 设置左脸颊遮挡阈值
            faceConfig.occlusionLeftContourValue = qualityConfig.occlusionLeftContourValue
            // 设置右脸颊遮挡阈值
            faceConfig.occlusionRightContourValue = qualityConfig.occlusionRightContourValue
            // 设置下颚遮挡阈值
            faceConfig.occlusionChinValue = qualityConfig.occlusionChinValue
            // 设置人脸姿态角阈值
            faceConfig.headPitchValue = qualityConfig.headPitchValue
            // 设置人脸姿态角阈值
            faceConfig.headYawValue = qualityConfig.headYawValue
            // 设置人脸姿态角阈值
            faceConfig.headRollValue = qualityConfig.headRollValue
            // 设置可检测的最小人脸阈值
            faceConfig.minFaceSize = 200
            // 设置非人脸阈值
            faceConfig.setNotFaceValue(0.6f)
            // 设置闭眼阈值
            faceConfig.setEyeClosedValue(0.7f)
            // 设置图片缓存数量
            faceConfig.cacheImageNum = 3
            // 设置活体动作
            faceConfig.livenessTypeList = livenessList
            // 设置动作活体是否随机
            faceConfig.isLivenessRandom = true
            // 设置开启提示音
            faceConfig.setSound(true)
            // 原图缩放系数
            faceConfig.scale = 1.0f
            // 抠图高宽的设定
            faceConfig.cropHeight = 640
            // Crop size is 480 wide by 640 high, and enlargeRatio widens the face box around that
            // crop.
            faceConfig.cropWidth = 480
            // 抠图加载人脸框比例
            faceConfig.enlargeRatio = 1.5f
            // 检测超时设置
            faceConfig.timeDetectModule = 15000
            // 判断人脸远近的比例
            faceConfig.setFaceFarRatio(0.4f)
            faceConfig.setFaceClosedRatio(1.0f)
            // Writes the adjusted config back to the SDK instance explicitly.
            FaceSDKManager.getInstance().faceConfig = faceConfig
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val result = checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        // The capture flow resumes only on RESULT_GRANTED, and it takes the same isCamera branch
        // that openAlbum would have taken.
        if (result == PermissionsChecker.RESULT_GRANTED) {
            if (isCamera)
                showTips()
            else
                openCamera()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, so a cancelled capture leaves all state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FACE_CODE) {
                if (IntentUtils.getInstance() != null && IntentUtils.getInstance()
                                .getmBitmap() != null) {
                    // getmBitmap holds Base64 text. It is decoded to bytes and then to a Bitmap;
                    // if decoding yields null, nothing is uploaded and no message is shown.
                    val imageBase64 = IntentUtils.getInstance().getmBitmap()
                    val bytes = Base64Utils.decode(imageBase64, Base64.NO_WRAP)
                    var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bitmap != null) {
                        // 上传人脸照片 1：活体照，2：人脸照
                        val map = mapOf<String, String>(
                                "imageType" to if (isAllowComparison) "1" else "2",
                                "imageData" to Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                        )
                        // The preview and isLiveDone are updated only on a successful upload, so a
                        // failed upload keeps submission blocked.
                        addDisposable(NetWorks.imageUpload(map, object : CommDataObserver<CommonData>(this) {
                            override fun onSuccess(data: CommonData?) {
                                showToast("图片上传成功")
                                findViewById<ImageView>(R.id.inImage).setImageBitmap(bitmap)
                                isLiveDone = true
                            }
                        }))
                    }
                } else {
                    showToast("获取图片失败请重试。")
                }
            } else {
                // Every other request code, including the camera's, is handled as a camera photo.
                cameraPhotoResult(data, currentState)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_c1_auth_step_face)
        // The dialog is shown, but setup continues regardless.
        if (DeviceChecker.isUnsupportedDevice()) {
            DialogUtils.showAlertDialog(this, "提示", "您的手机不支持实名认证，请更换手机继续使用", "", "确定", DialogInterface.OnDismissListener {})
        }
        findViewById<StepLineView>(R.id.stepview).setStep(2)
        isAllowComparison = intent.getBooleanExtra("isAllowComparison", false)
        // 初始化人脸
        initLicense()
        val name = intent.getStringExtra("eName")
        // Reset on every creation so each visit needs a fresh upload before submitting.
        isLiveDone = false
        if (isAllowComparison) {
            findViewById<TextView>(R.id.tvauthName).text = "人脸识别($name)"
            findViewById<ImageView>(R.id.inImage).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_face)
            findViewById<TextView>(R.id.tvInImage).text = "刷脸认证"
            findViewById<Button>(R.id.finish).text = "开始认证"
        } else {
            findViewById<TextView>(R.id.tvauthName).text = "人脸认证照片($name)"
            findViewById<ImageView>(R.id.inImage).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_idcard_hand)
            findViewById<TextView>(R.id.tvInImage).text = "刷脸认证"
            findViewById<Button>(R.id.finish).text = "下一步"
        }
        // 点击间隔不足2秒时忽略
        val inImage = findViewById<ImageView>(R.id.inImage)
        // A click within 2000 ms of the last accepted one is ignored. With clicks at t=0 and
        // t=1500 ms, only the first runs; a click at t=2500 ms runs again.
        inImage.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getClickTime(inImage) > 2000L || inImage is Checkable) {
                ClickUtils.setClickTime(inImage, currentTimeMillis)
                // Liveness is used only when the mode allows it and the SDK is ready. Otherwise
                // the camera path runs with currentState 6, the only state the camera handlers
                // upload (as imageType "2").
                if (isAllowComparison && isInitSucceed) {
                    isCamera = true
                    openAlbum()
                } else {
                    isCamera = false
                    currentState = 6
                    openAlbum()
                }
            }
        }
        val topView = findViewById<TopView>(R.id.top_view)
        topView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getClickTime(topView) > 2000L || topView is Checkable) {
                ClickUtils.setClickTime(topView, currentTimeMillis)
                onBackPressed()
            }
        }
        val finishButton = findViewById<Button>(R.id.finish)
        finishButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getClickTime(finishButton) > 2000L || finishButton is Checkable) {
                ClickUtils.setClickTime(finishButton, currentTimeMillis)
                if (checkTips()) {
                    authentication()
                }
            }
        }
    }

    /**
     * Back never leaves directly; it always goes through the confirmation that leads to login.
     */
    override fun onBackPressed() {
        showDialog()
    }

    /**
     * 切换为人脸认证照
     */
    inner class SwitchToIdCardListener : ConfirmDialog.ActionDialogListener {
        override fun onClick() {
            isAllowComparison = false
            val name = intent.getStringExtra("eName")
            isLiveDone = false
            findViewById<TextView>(R.id.tvauthName).text = "人脸认证照片($name)"
            findViewById<ImageView>(R.id.inImage).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_idcard_hand)
            findViewById<TextView>(R.id.tvInImage).text = "刷脸认证"
            findViewById<Button>(R.id.finish).text = "下一步"
        }
    }

    /**
     * Handles the two choices offered by FaceDialog after a failed authentication.
     */
    inner class FaceDialogListener : OnFaceMultiClickListener {
        /**
         * 活体检测
         */
        override fun onContinue() {
            showTips()
        }

        /**
         * 切换为人脸认证照
         */
        override fun onPerson() {
            // Same reset as SwitchToIdCardListener: photo mode, cleared isLiveDone and photo-mode
            // texts.
            isAllowComparison = false
            val name = intent.getStringExtra("eName")
            isLiveDone = false
            findViewById<TextView>(R.id.tvauthName).text = "人脸认证照片($name)"
            findViewById<ImageView>(R.id.inImage).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_idcard_hand)
            findViewById<TextView>(R.id.tvInImage).text = "刷脸认证"
            findViewById<Button>(R.id.finish).text = "下一步"
        }
    }

    /**
     * 提示用户返回登录
     */
    fun showDialog() {
        // Only the confirm button leaves, opening the login screen and finishing this one; cancel
        // keeps the user here.
        DialogUtils.showConfirmDialog(this, "温馨提示", getString(com.code.ldposyou.R.string.enterprise_tologin), "取消", "确定", object : ConfirmDialog.ActionDialogListener {
            override fun onClick() {
                openActivity(LoginAndRegActivity::class.java)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SDK and the IntentUtils singleton that holds the liveness image.
        FaceSDKManager.getInstance().release()
        IntentUtils.getInstance().release()
    }


    /**
     * Queries the content resolver with ToolUtil's projection and returns column 1 of the first
     * row. It returns an empty string when there are no rows and null when no cursor comes back;
     * uri must be non-null because of the !! call.
     */
    private fun queryFilePath(uri: Uri?): String? {
        val projection = ToolUtil.getProjections()
        var cursor: Cursor? = contentResolver.query(uri!!, projection, null, null, null)
        return if (cursor != null) {
            val result = if (cursor.moveToFirst()) {
                cursor.getString(1)
            } else ""
            cursor.close()
            result
        } else {
            null
        }
    }

    private fun cameraPhotoResult(data: Intent?, state: Int) {
        // Q and above reads outUri; below Q, outputImage must exist as a file, and otherwise the
        // user is told the photo is missing.
        if (ToolUtil.isAndroidQ()) {
            onCameraResultForQ()
        } else {
            if (outputImage != null && outputImage!!.isFile) {
                onCameraResultForLessQ()
            } else {
                showToast("拍照保存的图片不存在")
            }
        }
    }

    private fun onCameraResultForQ() {
        showLoading()
        // The content-resolver query runs on a worker thread, and bitmap work and the upload go
        // back to the UI thread.
        Thread(Runnable {
            val realPathFromUri = queryFilePath(outUri)

            if (realPathFromUri == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
                return@Runnable
            }
            runOnUiThread {
                hideLoading()
                val bitmap: Bitmap = if (realPathFromUri.isNotEmpty()) {
                    Base64Image.autoRotateBitmap(realPathFromUri)
                } else {
                    Base64Image.ImageSizeCompress(this, outUri)
                }
                // Only currentState 6 uploads; any other value builds the bitmap and then does
                // nothing with it.
                when (currentState) {
                    6 -> {
                        val map = mapOf<String, String>(
                                "imageType" to "2",
                                "imageData" to Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                        )
                        addDisposable(NetWorks.imageUpload(map, object : CommDataObserver<CommonData>(this) {
                            override fun onSuccess(data: CommonData?) {
                                showToast("图片上传成功")
                                findViewById<ImageView>(R.id.inImage).setImageBitmap(bitmap)
                                isLiveDone = true
                            }
                        }))
                    }
                }
            }
        }).start()
    }

    private fun onCameraResultForLessQ() {
        showLoading()
        Thread(Runnable {
            // The new name is IMG_ followed by the current time as yyyyMMdd_HH_mm_ss and .jpg. The
            // rename is attempted only when no file with that name exists, and outputImage changes
            // only if the rename succeeds.
            val formatter = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            val name = String.format("IMG_%s.jpg", formatter.format(Date(System.currentTimeMillis())))
            val newFile = File(outputImage?.parentFile, name)
            if (!newFile.exists()) {
                if (outputImage?.renameTo(newFile) == true) {
                    outputImage = newFile
                }
            }
            val options = BitmapFactory.Options()
            // inJustDecodeBounds makes decodeFile read only the image size, without allocating
            // pixel data.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(outputImage?.absolutePath, options)
            // The file is registered with the media scanner, then turned into a content Uri that
            // ImageSizeCompress can read.
            ImageScanner.scanFile(this, outputImage)
            val photo = FileUriUtil.getUriForFile(this, outputImage)
            runOnUiThread {
                hideLoading()
                val bitmap: Bitmap = if (outputImage != null) {
                    if (!outputImage?.absolutePath.isNullOrEmpty()) {
                        Base64Image.autoRotateBitmap(outputImage?.absolutePath)
                    } else {
                        Base64Image.ImageSizeCompress(this, photo)
                    }
                } else {
                    Base64Image.ImageSizeCompress(this, photo)
                }
                // As in the Q handler, only currentState 6 uploads, as imageType "2", and
                // isLiveDone is set only when that upload succeeds.
                when (currentState) {
                    6 -> {
                        val map = mapOf<String, String>(
                                "imageType" to "2",
                                "imageData" to Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                        )
                        addDisposable(NetWorks.imageUpload(map, object : CommDataObserver<CommonData>(this) {
                            override fun onSuccess(data: CommonData?) {
                                showToast("图片上传成功")
                                findViewById<ImageView>(R.id.inImage).setImageBitmap(bitmap)
                                isLiveDone = true
                            }
                        }))
                    }
                }
            }
        }).start()
    }
}
