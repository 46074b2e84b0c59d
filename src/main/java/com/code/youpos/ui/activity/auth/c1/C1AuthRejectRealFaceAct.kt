/*
 * Lets a user whose real-name verification was rejected retake each required photo, upload it, and
 * resubmit the set. A photo tile's click listener stores a photoType and checks permissions. It
 * then opens either the face liveness flow or a camera/gallery chooser. onActivityResult turns the
 * result into a Bitmap, and setPhotoThumbnail and uploadPhoto fetch a token before uploading the
 * Base64 data. UploadResultObserver records the returned id in the shared ImageContainer and shows
 * the image on the matching tile. The submit button sends ImageContainer.OCRList to the server.
 * The activity-wide photoType must hold the clicked tile's type until its result returns, and
 * ImageContainer is cleared after a successful submit and in onDestroy.
 */
package com.code.youpos.ui.activity.auth.c1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.baidu.idl.face.platform.utils.Base64Utils
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoOCRNetImage
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.RejectIntoNet
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.ClickUtils
import com.code.youpos.threelib.baiduface.FaceLivenessExpActivity
import com.code.youpos.threelib.baiduface.QualityConfigManager
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.scan.ScanPathUtil
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog
import com.code.youpos.ui.view.dialog.TipsDialog
import com.code.youpos.ui.view.listener.ItemSelectListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * photoType, photoUri and photoFile carry state from the click that starts a capture to the
 * onActivityResult call that finishes it, so only one capture can be in progress at a time.
 */
class C1AuthRejectRealFaceAct : BaseActivity() {

    /**
     * Gallery and face-liveness results are matched by these codes; any other request code that
     * returns RESULT_OK is treated as a camera result.
     */
    private val requestCodeGallery = 200
    private val requestCodeFaceLiveness = 857
    /**
     * Passed to ActivityCompat.requestPermissions; onRequestPermissionsResult hands every result
     * to permissionsChecker rather than comparing this code itself.
     */
    private val requestCodePermissions = 0x7a
    /**
     * Created lazily on the first checkPermissions or permission result, after the activity
     * exists.
     */
    private val permissionsChecker by lazy { PermissionsChecker(this) }

    /**
     * Read from the isAllowComparison extra; it decides whether the face SDK is initialised and
     * whether the hand photo may use liveness detection.
     */
    private var allowComparison = false
    /**
     * Each tile click overwrites this value, and onActivityResult reads it later, so it must be
     * set before any capture or picker starts.
     */
    private var photoType = 0  // 0=默认, -1=人脸识别, 其他=各种证件类型
    /**
     * Set only on the Android Q camera path; processPhotoUriForQ reads it back.
     */
    var photoUri: Uri? = null
        private set
    /**
     * Set on the pre-Q camera path; processCapturedPhoto may replace it with the renamed file.
     */
    private var photoFile: File? = null
    /**
     * Becomes true only after initSuccess runs, so a hand-photo click before initialisation
     * finishes falls back to the plain photo type 14.
     */
    var faceInitialized = false

    companion object {
        /**
         * Makes showPhotoSourceDialog start liveness detection instead of offering the
         * camera/gallery chooser.
         */
        private const val PHOTO_TYPE_FACE_RECOGNITION = -1

        /**
         * Submit handler; it validates the extra photos, then posts every uploaded image id in one
         * request.
         */
        private class SubmitClickListener(
            private val view: View,
            private val duration: Long,
            private val activity: C1AuthRejectRealFaceAct
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // 防止重复点击
                val currentTimeMillis = System.currentTimeMillis()
                // Debounce: a click counts only if more than duration ms have passed since the
                // last accepted click on this view; Checkable views always pass. With duration
                // 2000, a click at 11,500 after one at 10,000 is ignored, because 1,500 is not
                // greater than 2000.
                if (currentTimeMillis - ClickUtils.getClickTime(view) > duration || view is Checkable) {
                    ClickUtils.setClickTime(view, currentTimeMillis)
                    // A failed check has already shown a toast naming the first missing photo, so
                    // the request is simply skipped.
                    if (!activity.checkRequiredPhotos()) {
                        return
                    }

                    val requestParams = HashMap<String, Any>()
                    val layoutMorepic = activity.findViewById<ConstraintLayout>(R.id.layout_morepic)
                    // Tells the server whether the extra storefront photos are part of this
                    // submission; it follows the same visibility that checkRequiredPhotos uses.
                    requestParams["isUpRecordFlair"] = if (layoutMorepic.visibility == View.VISIBLE) "1" else "0"
                    // Holds every id added by UploadResultObserver in this session.
                    requestParams["imageList"] = ImageContainer.OCRList
                    activity.addDisposable(NetWorks.rejectEdit(requestParams, SubmitCallback(activity, this)))
                }
            }

            /**
             * Holds the listener only to reach the activity for navigation once the server accepts
             * the edit.
             */
            class SubmitCallback(context: Context, private val submitListener: SubmitClickListener) :
                CommDataObserver<CommonData>(context) {
                override fun onSuccess(data: CommonData?) {
                    // Clearing before leaving means the next screen and any later visit start with
                    // no recorded uploads.
                    ImageContainer.clear()
                    // Opens the result screen with resultType 1, and finishing this activity
                    // removes it from the back stack.
                    submitListener.activity.startActivity(
                        Intent(
                            submitListener.activity,
                            C1AuthResultAct::class.java
                        ).putExtra("resultType", 1)
                    )
                    submitListener.activity.finish()
                }
            }
        }

        /**
         * Second stage of an upload: it carries the Base64 data, photo type and bitmap from
         * uploadPhoto through the token request into the file upload.
         */
        private class UploadTokenCallback(
            private val activity: C1AuthRejectRealFaceAct,
            private val fileData: String,
            private val photoType: Int,
            private val bitmap: Bitmap
        ) : ResultCallback {
            override fun onSuccess(result: Any?) {
                // The token callback must deliver a Token; any other type throws
                // ClassCastException here.
                result as Token
                activity.addDisposable(
                    NetWorks.fileUpload(
                        mapOf(
                            "fileExtension" to "jpg",
                            "token" to result.token,
                            "fileData" to fileData
                        ), UploadResultObserver(this, activity)
                    )
                )
            }

            /**
             * Final stage: it records the uploaded image and shows it on the tile that matches the
             * photo type.
             */
            class UploadResultObserver(
                private val uploadTokenCallback: UploadTokenCallback,
                context: Context
            ) : CommDataObserver<IdCardInfo>(context) {
                override fun onSuccess(info: IdCardInfo?) {
                    // A null response records nothing and leaves the tile unchanged, so the user
                    // must capture that photo again.
                    info?.let {
                        uploadTokenCallback.activity.showToast("上传成功")
                        // The type is stored as a string next to the server id;
                        // checkRequiredPhotos looks photos up by these same strings, such as
                        // "101".
                        ImageContainer.addOCR(IntoOCRNetImage(uploadTokenCallback.photoType.toString(), it.id))

                        val bitmap = uploadTokenCallback.bitmap
                        // A type with no branch here is still recorded in ImageContainer but
                        // updates no view.
                        when (uploadTokenCallback.photoType) {
                            // Type 14 covers both the plain hand photo and the liveness result,
                            // because onActivityResult uploads the liveness image as 14.
                            14 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.inHand)
                                .setImageBitmap(bitmap)

                            1 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.idcardz)
                                .setImageBitmap(bitmap)

                            2 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.idcardf)
                                .setImageBitmap(bitmap)

                            4 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.bankcard)
                                .setImageBitmap(bitmap)

                            101 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.inDoor)
                                .setImageBitmap(bitmap)

                            27 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.inshouyintai)
                                .setImageBitmap(bitmap)

                            26 -> uploadTokenCallback.activity.findViewById<ImageView>(R.id.inBuschangsuo)
                                .setImageBitmap(bitmap)
                        }
                    }
                }
            }
        }

        /**
         * Chooses between liveness detection and an ordinary photo for the inHand tile, using the
         * same debounce as the other listeners.
         */
        private class HandPhotoClickListener(
            private val view: View,
            private val duration: Long,
            private val activity: C1AuthRejectRealFaceAct
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // 防止重复点击
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(view) > duration || view is Checkable) {
                    ClickUtils.setClickTime(view, currentTimeMillis)
                    // 人脸SDK可用时走活体检测，否则按普通照片处理
                    if (activity.allowComparison && activity.faceInitialized) {
                        // This value makes showPhotoSourceDialog go straight to liveness
                        // detection.
                        activity.photoType = PHOTO_TYPE_FACE_RECOGNITION
                    } else {
                        activity.photoType = 14
                    }
                    // Permissions are checked on both paths, liveness included.
                    activity.checkPermissions()
                }
            }
        }

        /**
         * Each tile gets its own listener with a fixed photoType; the value must match a branch in
         * UploadResultObserver for the image to appear.
         */
        private class PhotoClickListener(
            private val photoType: Int,
            private val view: View,
            private val duration: Long,
            private val activity: C1AuthRejectRealFaceAct
        ) : View.OnClickListener {
            override fun onClick(v: View) {
                // 防止重复点击
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtils.getClickTime(view) > duration || view is Checkable) {
                    ClickUtils.setClickTime(view, currentTimeMillis)
                    activity.photoType = photoType
                    activity.checkPermissions()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_c1_auth_reject_realface)

        RejectIntoNet()
        // This runs asynchronously, and its response decides whether layout_morepic is shown and
        // therefore whether the extra photos are required.
        loadMerchantInformation()

        val tvReason = findViewById<TextView>(R.id.tv_reason)
        // If the reason extra is missing, Kotlin string templates insert the text null here.
        tvReason.text = "您的实名认证资料未通过，原因如下：\n ${intent.getStringExtra("reason")}请重新上传。"

        // Defaults to false, in which case the face SDK is never initialised and the hand photo
        // always uses type 14.
        allowComparison = intent.getBooleanExtra("isAllowComparison", false)

        if (allowComparison) {
            initFaceSdk()
        }

        // 设置点击监听器
        findViewById<ImageView>(R.id.inHand).let { view ->
            view.setOnClickListener(HandPhotoClickListener(view, 2000, this))
        }

        // Each type passed here must be the one UploadResultObserver maps to the same view, for
        // example 4 for bankcard.
        findViewById<ImageView>(R.id.bankcard).let { view ->
            view.setOnClickListener(PhotoClickListener(4, view, 2000, this))
        }

        findViewById<ImageView>(R.id.idcardz).let { view ->
            view.setOnClickListener(PhotoClickListener(1, view, 2000, this))
        }

        findViewById<ImageView>(R.id.idcardf).let { view ->
            view.setOnClickListener(PhotoClickListener(2, view, 2000, this))
        }

        findViewById<ImageView>(R.id.inDoor).let { view ->
            view.setOnClickListener(PhotoClickListener(101, view, 2000, this))
        }

        findViewById<ImageView>(R.id.inshouyintai).let { view ->
            view.setOnClickListener(PhotoClickListener(27, view, 2000, this))
        }

        findViewById<ImageView>(R.id.inBuschangsuo).let { view ->
            view.setOnClickListener(PhotoClickListener(26, view, 2000, this))
        }

        findViewById<TopView>(R.id.top_view).setOnclick { onBackPressed() }

        // The submit button uses the same 2000 ms debounce as the photo tiles.
        findViewById<Button>(R.id.finish).setOnClickListener(SubmitClickListener(findViewById(R.id.finish), 2000, this))
    }

    /**
     * 检查权限
     */
    private fun checkPermissions() {
        // Only the denied permissions are asked for again.
        val denied = permissionsChecker.findDeniedPermissions(*permissionsChecker.permissions)

        // When permissions are missing, the source dialog opens later from
        // onRequestPermissionsResult once the checker reports RESULT_GRANTED.
        if (denied.isNotEmpty()) {
            // The system request is made only if the user confirms the rationale; if they decline,
            // no dialog follows and photoType stays set.
            permissionsChecker.requestWithRationale(
                this,
                "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissions(denied, requestCodePermissions)
                    }
                }
            )
        } else {
            // The storage directory is prepared before the chooser opens, because the camera path
            // writes a file.
            AppUtils.prepareDir()
            showPhotoSourceDialog()
        }
    }

    /**
     * 检查必须拍照的项
     */
    private fun checkRequiredPhotos(): Boolean {
        val layout = findViewById<ConstraintLayout>(R.id.layout_morepic)
        // Extra photos are required only while layout_morepic is visible.
        // loadMerchantInformation sets that visibility from microAddOpenStatus, so before that
        // response arrives the layout's default visibility decides.
        if (layout.visibility != View.VISIBLE) {
            return true
        }

        var errorMessage = ""
        // Only the first missing photo is reported. If 101 exists but 27 and 26 do not, only the
        // cashier-photo message is shown. The ID card, bank card and hand photos are not checked
        // here.
        when {
            !ImageContainer.existOcr("101") -> errorMessage = "请拍摄门头照照片"
            !ImageContainer.existOcr("27") -> errorMessage = "请拍摄收银台照片"
            !ImageContainer.existOcr("26") -> errorMessage = "请拍摄经营场所照片"
        }

        if (errorMessage.isBlank()) {
            return true
        } else {
            showToast(errorMessage)
            return false
        }
    }

    /**
     * 初始化百度人脸识别SDK
     */
    private fun initFaceSdk() {
        // 人脸识别初始化（License授权）
        if (!configureFaceSdk()) {
            showToast("初始化失败 = json配置文件解析出错")
            return
        }

        // The callbacks post to runOnUiThread so faceInitialized changes on the UI thread, where
        // the click listeners read it.
        FaceSDKManager.getInstance().initialize(
            this,
            "YOUR_FACE_LICENSE_ID",
            "idl-license.face-android",
            object : IInitCallback {
                override fun initSuccess() {
                    runOnUiThread {
                        faceInitialized = true
                    }
                }

                // On failure the flag stays false, and the hand photo uses the ordinary camera or
                // gallery path.
                override fun initFailure(errCode: Int, errMsg: String) {
                    runOnUiThread {
                        showToast("初始化失败 = $errCode, $errMsg")
                        faceInitialized = false
                    }
                }
            }
        )
    }

    /**
     * 检测配置文件
     */
    private fun configureFaceSdk(): Boolean {
        // The list contains four liveness actions, and it is handed to the SDK config further
        // down.
        val livenessTypeList = ArrayList<LivenessTypeEnum>().apply {
            add(LivenessTypeEnum.Eye) // 硬性活体，眨眼
            add(LivenessTypeEnum.Mouth) // 硬性活体，张嘴
            add(LivenessTypeEnum.HeadRight) // 硬性活体，向右转头
            add(LivenessTypeEnum.HeadLeft) // 硬性活体，向左转头
        }

        val faceConfig = FaceSDKManager.getInstance().faceConfig
        val qualityConfigManager = QualityConfigManager.getInstance()
        // The quality settings are loaded from the config manager; a null result makes this method
        // return false, so initFaceSdk shows the parse error toast and never calls initialize.
        qualityConfigManager.loadQualityConfig(this, 0)
        val qualityConfig = qualityConfigManager.getQualityConfig() ?: return false

        // 设置模糊度阈值
        faceConfig.setBlurnessValue(qualityConfig.getBlurnessValue())
        // 设置最小光照阈值
        faceConfig.setBrightnessValue(qualityConfig.getBrightnessValue())
        // 设置最大光照阈值
        faceConfig.setBrightnessMaxValue(qualityConfig.getBrightnessMaxValue())
        // 设置左眼遮挡阈值
        faceConfig.setOcclusionLeftEyeValue(qualityConfig.getOcclusionLeftEyeValue())
        // 设置右眼遮挡阈值
        faceConfig.setOcclusionRightEyeValue(qualityConfig.getOcclusionRightEyeValue())
        // 设置鼻子遮挡阈值
        faceConfig.setOcclusionNoseValue(qualityConfig.getOcclusionNoseValue())
        // 设置嘴巴遮挡阈值
        faceConfig.setOcclusionMouthValue(qualityConfig.getOcclusionMouthValue())
        // 设置左脸颊遮挡阈值
        faceConfig.setOcclusionLeftContourValue(qualityConfig.getOcclusionLeftContourValue())
        // 设置右脸颊遮挡阈值
        faceConfig.setOcclusionRightContourValue(qualityConfig.getOcclusionRightContourValue())
        // 设置下颚遮挡阈值
        faceConfig.setOcclusionChinValue(qualityConfig.getOcclusionChinValue())
        // 人脸俯仰角度阈值
        faceConfig.setHeadPitchValue(qualityConfig.getHeadPitchValue())
        // 人脸偏航角度阈值
        faceConfig.setHeadYawValue(qualityConfig.getHeadYawValue())
        // 人脸翻滚角度阈值
        faceConfig.setHeadRollValue(qualityConfig.getHeadRollValue())
        // 设置可检测的最小人脸阈值
        faceConfig.setMinFaceSize(200)
        // 设置可检测到人脸的阈值
        faceConfig.setNotFaceValue(0.6f)
        // 设置闭眼阈值
        faceConfig.setEyeClosedValue(0.7f)
        // 设置抠图高度
        faceConfig.setCropHeight(640)
        // 设置抠图宽度
        faceConfig.setCropWidth(480)
        // 设置放大抠图倍数
        faceConfig.setEnlargeRatio(1.5f)
        // 设置活体动作列表
        faceConfig.setLivenessTypeList(livenessTypeList)
        // 设置活体动作是否随机
        faceConfig.setLivenessRandom(true)
        // 设置图片缓存数量
        faceConfig.setCacheImageNum(3)
        // 设置人脸检测超时时间，单位：毫秒
        faceConfig.setTimeDetectModule(15000)
        // 设置照片缩放比例
        faceConfig.setScale(1f)
        // 设置远离摄像头阈值
        faceConfig.setFaceFarRatio(0.4f)
        // 设置靠近摄像头阈值
        faceConfig.setFaceClosedRatio(1f)
        // 设置是否开启提示音
        faceConfig.isSound = true

        // The modified config is written back to the SDK instance that initialize will use.
        FaceSDKManager.getInstance().setFaceConfig(faceConfig)
        return true
    }

    /**
     * 打开相机拍照
     */
    private fun openCameraWithPermission() {
        // Any exception while starting the camera is reported as a missing camera permission.
        try {
            // handlePhotoResult makes the same Android Q check, so each result is read from the
            // field its capture path set.
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, photoType)
            } else {
                photoFile = ToolUtil.takePhoto(this, photoType)
            }
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }

    /**
     * 启动人脸活体检测
     */
    private fun startFaceLiveness() {
        // Liveness detection starts only after the user confirms the tip dialog; dismissing the
        // dialog starts nothing.
        DialogUtils.showFaceTipDialog(this, object : TipsDialog.OnConfirmListener {
            override fun onClick() {
                startActivityForResult(
                    Intent(this@C1AuthRejectRealFaceAct, FaceLivenessExpActivity::class.java),
                    requestCodeFaceLiveness
                )
            }
        })
    }

    /**
     * 显示照片来源选择对话框
     */
    private fun showPhotoSourceDialog() {
        if (photoType == PHOTO_TYPE_FACE_RECOGNITION) {
            // 人脸活体检测
            startFaceLiveness()
        } else {
            // 其他情况显示对话框选择
            val list = ArrayList<String>().apply {
                add("相机拍照")
                add("从手机相册中选择")
            }

            BottomRecyclerDialog.newInstance(list).let { dialog ->
                dialog.setOnItemSelectListener(object : ItemSelectListener<Any> {
                    override fun onItemSelected(item: Any?) {
                        // The chosen item is matched by string equality, so these labels must
                        // match the list entries exactly.
                        when (item) {
                            "相机拍照" -> openCameraWithPermission()
                            "从手机相册中选择" -> openGalleryPicker()
                        }
                    }
                })
                dialog.show(supportFragmentManager, "")
            }
        }
    }

    /**
     * 商户信息
     */
    fun loadMerchantInformation() {
        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this, false) {
            override fun onSuccess(information: MerchantInformation) {
                // The merchant data is also cached in AppConfig, outside this activity.
                AppConfig.merchantInformation = information

                // Only "1" shows the extra-photo section. Any other value hides it with View.GONE.
                if (information.microAddOpenStatus == "1") {
                    findViewById<ConstraintLayout>(R.id.layout_morepic).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_morepic).visibility = View.GONE
                }

                findViewById<TextView>(R.id.tv_name).text =
                    Html.fromHtml("请重新上传 <font color='#000000'>${information.legalName}</font> 本人资料")
            }
        }))
    }

    /**
     * 打开相册
     */
    fun openGalleryPicker() {
        // Opens a system picker limited to images; the result comes back under requestCodeGallery.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, requestCodeGallery)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, and photoType keeps the last clicked value.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestCodeFaceLiveness -> {
                    // The liveness screen leaves its image in the IntentUtils singleton as Base64
                    // rather than in the result Intent.
                    if (IntentUtils.getInstance() != null
                        && IntentUtils.getInstance().getmBitmap() != null
                    ) {
                        val bitmapBase64 = IntentUtils.getInstance().getmBitmap()
                        val decodedBitmap = decodeBase64Bitmap(bitmapBase64)
                        // Newlines are stripped so the upload data is a single line, and the image
                        // is uploaded as type 14 so it lands on the inHand tile.
                        val base64String = Base64Image.smallBitmapToString(decodedBitmap).replace("\n", "")
                        uploadPhoto(14, base64String, decodedBitmap)
                    } else {
                        showToast("获取图片失败请重试。")
                    }
                }

                requestCodeGallery -> {
                    // The chosen Uri is resolved to a file path and the image is rotated from that
                    // path before it is uploaded under the current photoType.
                    val path = ScanPathUtil.getPathFromUri(this, data?.data)
                    val bitmap = Base64Image.autoRotateBitmap(path)
                    setPhotoThumbnail(photoType, bitmap)
                }

                else -> {
                    // This covers every other request code, including the camera capture started
                    // by ToolUtil.
                    handlePhotoResult(data, photoType)
                }
            }
        }
    }

    override fun onDestroy() {
        // The shared upload list is cleared whenever this screen is destroyed, and afterwards the
        // face SDK and the IntentUtils singletons are released.
        ImageContainer.clear()
        super.onDestroy()

        FaceSDKManager.getInstance().release()
        IntentUtils.getInstance().release()
    }

    /**
     * 解码Base64 Bitmap
     */
    private fun decodeBase64Bitmap(base64String: String): Bitmap {
        // NO_WRAP matches the single-line Base64 the liveness flow provides.
        val bytes = Base64Utils.decode(base64String, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 处理拍照结果
     */
    private fun handlePhotoResult(data: Intent?, photoType: Int) {
        // Android Q captures are read back through photoUri; earlier versions need photoFile to
        // exist as a regular file.
        if (ToolUtil.isAndroidQ()) {
            processPhotoUriForQ()
            return
        }
        val file = photoFile
        if (file != null && file.isFile) {
            processCapturedPhoto()
            return
        }
        showToast("拍照保存的图片不存在")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults) == PermissionsChecker.RESULT_GRANTED) {
            showPhotoSourceDialog()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 处理拍摄的照片
     */
    private fun processCapturedPhoto() {
        // File renaming and media scanning run on a background thread; the bitmap decode and
        // upload start back on the UI thread.
        showLoading()

        Thread {
            // 重命名图片
            val sdf = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            val name = String.format("IMG_%s.jpg", sdf.format(Date()))
            val newFile = File(photoFile?.parentFile, name)

            if (!newFile.exists()) {
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }

            // 读取图片尺寸信息
            val option = BitmapFactory.Options()
            // Only the image bounds are decoded, so no pixel memory is allocated.
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, option)

            // Registers the file with the media scanner so it shows up in the gallery.
            ImageScanner.scanFile(this, photoFile)
            val photoBmpUri = FileUriUtil.getUriForFile(this, photoFile)

            runOnUiThread {
                hideLoading()
                // The file path is preferred; decoding from the content Uri is used only when no
                // path is available.
                val bitmap = if (photoFile != null && !photoFile?.absolutePath
                        .isNullOrEmpty()
                ) Base64Image.autoRotateBitmap(photoFile?.absolutePath) else Base64Image.ImageSizeCompress(
                    this, photoBmpUri
                )
                setPhotoThumbnail(photoType, bitmap)
            }
        }.start()
    }

    /**
     * Android Q 拍照后的路径
     */
    private fun processPhotoUriForQ() {
        showLoading()

        Thread {
            // The ContentResolver query runs off the UI thread.
            val photo = queryFilePath(photoUri)

            // A null result means the query returned no cursor, so no image can be read.
            if (photo == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
                return@Thread
            }

            runOnUiThread {
                hideLoading()
                val bitmap =
                    if (photo.isNotEmpty()) Base64Image.autoRotateBitmap(photo) else Base64Image.ImageSizeCompress(this, photoUri)
                setPhotoThumbnail(photoType, bitmap)
            }
        }.start()
    }

    /**
     * 转换为Base64后上传照片
     */
    private fun setPhotoThumbnail(photoType: Int, bitmap: Bitmap) {
        // The Base64 text is flattened to a single line before upload, the same as for the
        // liveness image.
        val base64String = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
        uploadPhoto(photoType, base64String, bitmap)
    }

    /**
     * 上传照片
     */
    private fun uploadPhoto(photoType: Int, fileData: String, bitmap: Bitmap) {
        // An upload needs a fresh token first; UploadTokenCallback continues with the file upload
        // once the token arrives.
        TokenManager.getInstance().getToken(
            this,
            "68",
            UploadTokenCallback(
                this, fileData, photoType, bitmap
            )
        )
    }

    /**
     * 请求权限
     */
    private fun requestPermissions(
        permissions: List<String>,
        permissionsRequestCode: Int
    ) {
        ActivityCompat.requestPermissions(
            this,
            permissions.toTypedArray(),
            permissionsRequestCode
        )
    }

    /**
     * 查询文件路径
     */
    private fun queryFilePath(uri: Uri?): String? {
        // Returns the value in column 1 of ToolUtil's projection, an empty string if the cursor
        // has no rows, or null if the query returns no cursor.
        var filePath = ""
        val filePathColumns = ToolUtil.getProjections()

        val cursor: Cursor? = contentResolver.query(uri!!, filePathColumns, null, null, null)
        cursor?.let { c ->
            if (c.moveToFirst()) {
                // Only the first row is read.
                filePath = c.getString(1)
            }
            c.close()
            return filePath
        }

        return null
    }
}
