/*
 * Runs a face-liveness verification screen for an enterprise account. On creation it configures
 * and initializes the face SDK, reads the realname, donorName and faceType extras, and retitles
 * the screen for whoever must be verified. Tapping the image or the finish button runs a chain:
 * camera permission, then storage permission, then the liveness activity, launched for a result.
 * An OK result is fetched as base64 from IntentUtils and decoded into a bitmap, and uploadFace
 * gets a token from TokenManager and sends a request map to one of two NetWorks endpoints chosen
 * by faceType. The back key and the title bar always go through a confirm dialog that leads back
 * to login.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent

import androidx.core.content.ContextCompat

import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import com.baidu.idl.face.platform.listener.IInitCallback
import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.baidu.idl.face.platform.utils.Base64Utils
import com.code.ldposyou.R
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.baiduface.FaceLivenessExpActivity
import com.code.youpos.threelib.baiduface.QualityConfigManager
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.threelib.retrofit.rsa.RSABase64
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.DeviceChecker
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.ui.view.dialog.OnFaceMultiClickListener

import kotlinx.android.synthetic.main.activity_enterprise_face.*

class EnterPriseRealFaceAct : BaseActivity() {

    // Request code passed to startActivityForResult in startLiveness; onActivityResult acts only
    // on results that carry this code together with RESULT_OK.
    private val faceRequestCode = 857
    // Request codes for the single-permission prompts in checkCameraPermission (0) and
    // checkStoragePermission (1).
    private var cameraPermissionRequestCode = 0
    private val storagePermissionRequestCode = 1
    // Lazy, so the checker is built on first use in requestCameraPermission rather than while the
    // activity's fields are being initialized.
    private val checker by lazy {
        PermissionsChecker(this)
    }

    // Set to true only when a decoded bitmap is non-null, and cleared by updateFaceTypeUi so that
    // a newly chosen face type starts uncaptured.
    private var faceCaptured = false
    private var realName: String = ""
    private var donorName: String = ""

    // Expected to be "0", "1" or "2", as branched on in updateFaceTypeUi; uploadFace treats "1"
    // and "2" alike and every other value like "0".
    var faceType: String = ""

    private var faceToken: String? = null
    private var photoData: String? = null
    private var faceBitmap: Bitmap? = null //人脸bitmap

    // Runs only on API 23 or later and only while CAMERA is not granted; it then asks for the
    // checker's whole permission list at once, under a request code separate from the tap-driven
    // chain.
    private fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(checker.permissions, 120)
        }
    }

    // An empty error string means success; otherwise it shows the prompt to perform face
    // recognition and returns false. In onActivityResult it runs right after faceCaptured is set
    // to true, so there it always passes.
    private fun checkFaceCaptured(): Boolean {
        val error = if (faceCaptured) {
            ""
        } else {
            "请进行人脸识别"
        }
        if (error.isNotBlank()) {
            showToast(error)
            return false
        }

        return true
    }

    // Builds a new FaceAuthDialog for each upload, which is handed to the NetWorks call together
    // with the request map.
    private fun newFaceDialog(): FaceAuthDialog {
        return FaceAuthDialog(this,true,this)
    }

    private fun uploadFace() {
        // Selects the string passed to TokenManager.getToken: faceType "1" or "2" gives "69", and
        // anything else gives "70", so faceType "0" requests with "70".
        val tokenType = if (faceType == "1" || faceType == "2") {
            "69"
        } else {
            "70"
        }
        TokenManager.getInstance().getToken(this, tokenType, object :
            ResultCallback {
            // The callback result is cast to Token without a check, so any other type would throw
            // ClassCastException here.
            override fun onSuccess(data: Any?) {
                val token = data as Token
                // Legal-person types ("1" and "2") go to portraitLegal and all others go to
                // portraitAuthentication; both branches build the map in the same way.
                if ( faceType == "1" || faceType == "2") {
                    // photo holds the RSABase64 encoding of photoData's bytes; fileExtension is
                    // always "jpg" and faceAuthType is always "facePlus".
                    val map = mapOf(
                        "photo" to RSABase64.encode(photoData?.toByteArray()),
                        "token" to token.token,
                        "fileExtension" to "jpg",
                        "faceToken" to faceToken,
                        "faceAuthType" to "facePlus"
                    )
                    addDisposable(
                        NetWorks.portraitLegal(
                            map,
                            newFaceDialog()
                        )
                    )
                } else {
                    val map = mapOf(
                        "photo" to RSABase64.encode(photoData?.toByteArray()),
                        "token" to token.token,
                        "fileExtension" to "jpg",
                        "faceToken" to faceToken,
                        "faceAuthType" to "facePlus"
                    )
                    addDisposable(
                        NetWorks.portraitAuthentication(
                            map,
                            newFaceDialog()
                        )
                    )
                }
            }
        })
    }

    // initialize is called only when configureFaceSdk found a quality config. Both SDK callbacks
    // hop onto runOnUiThread so that the toast and onInitResult run on the main thread, whatever
    // thread the SDK uses to call back.
    private fun initFaceSdk() {
        if (configureFaceSdk()) {
            FaceSDKManager.getInstance().initialize(this, "YOUR_FACE_LICENSE_ID",
                "idl-license.face-android", object : IInitCallback {
                    override fun initSuccess() {
                        runOnUiThread {
                            onInitResult(true)
                        }
                    }

                    override fun initFailure(errorCode: Int, errMsg: String) {
                        runOnUiThread {
                            showToast("初始化失败 = $errorCode, $errMsg")
                            onInitResult(false)
                        }
                    }
                })
        } else {
            // 如果因为json配置文件解析出错, 则进行提示。
            showToast("初始化失败 = json配置文件解析出错")
        }

    }
    private fun isMarshmallowOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
    // First link of the chain: camera, then storage, then liveness. If CAMERA is missing it
    // requests it and stops, so checkStoragePermission is not reached from here on that path. The
    // rationale toast appears only when the system reports that the user declined earlier.
    private fun checkCameraPermission() {
        if (isMarshmallowOrLater()) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showToast("需要获取应用相机权限，为了不影响您的使用需要授权打开")
                }
                this.requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    cameraPermissionRequestCode
                )
            } else {
                checkStoragePermission()
            }
        } else {
            checkStoragePermission()
        }
    }

    // Same pattern for WRITE_EXTERNAL_STORAGE, ending in startLiveness. Below API 23 permissions
    // are granted at install time, so the chain goes straight through.
    private fun checkStoragePermission() {
        if (isMarshmallowOrLater()) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast("需要获取应用读写权限，为了不影响您的使用需要授权打开")
                }
                this.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storagePermissionRequestCode)
            } else {
                startLiveness()
            }
        } else {
            startLiveness()
        }
    }

    // Copies thresholds from QualityConfigManager into the SDK's face config and sets the liveness
    // actions. It returns false and leaves the SDK config untouched when no quality config is
    // available, and initFaceSdk then shows the JSON-parse failure toast.
    private fun configureFaceSdk(): Boolean {
        /**
         * 可根据实际设备情况进行配置
         */
        val livenessList: MutableList<LivenessTypeEnum> = ArrayList()

        // 根据需求添加活体动作
        livenessList.add(LivenessTypeEnum.Eye)
        // Four actions are required; because isLivenessRandom is set to true below, their order
        // changes from run to run.
        livenessList.add(LivenessTypeEnum.Mouth)
        livenessList.add(LivenessTypeEnum.HeadRight)
        livenessList.add(LivenessTypeEnum.HeadLeft)

        // 获取faceSdk
        val sdkManager: FaceSDKManager = FaceSDKManager.getInstance()
        // 设置各配置项
        val faceConfig = sdkManager.getFaceConfig()
        val qualityConfigManager: QualityConfigManager = QualityConfigManager.getInstance()
        // 使用人脸质量配置前必须先加载json文件，否则直接获取配置是无效的
        qualityConfigManager.loadQualityConfig(this, 0)
        val config = qualityConfigManager.getQualityConfig()
        if (config != null) {

            // 设置模糊度阈值
            faceConfig.blurnessValue = config.blurnessValue
            // 设置亮度阈值
            faceConfig.brightnessValue = config.brightnessValue
            // 最大亮度阈值
            faceConfig.brightnessMaxValue = config.brightnessMaxValue
            // 设置左眼遮挡阈值
            faceConfig.occlusionLeftEyeValue = config.occlusionLeftEyeValue
            // 设置右眼遮挡阈值
            faceConfig.occlusionRightEyeValue = config.occlusionRightEyeValue
            // 设置鼻子遮挡阈值
            faceConfig.occlusionNoseValue = config.occlusionNoseValue
            // 设置嘴巴遮挡阈值
            faceConfig.occlusionMouthValue = config.occlusionMouthValue
            // 设置左脸颊遮挡阈值
            faceConfig.occlusionLeftContourValue = config.occlusionLeftContourValue
            // 设置右脸颊遮挡阈值
            faceConfig.occlusionRightContourValue = config.occlusionRightContourValue
            // 设置下巴遮挡阈值
            faceConfig.occlusionChinValue = config.occlusionChinValue
            // 设置人脸姿态角阈值
            faceConfig.headPitchValue = config.headPitchValue
            // Yaw and roll fall under the same pose-angle heading as pitch above.
            faceConfig.headYawValue = config.headYawValue
            faceConfig.headRollValue = config.headRollValue
            // 设置可检测的最小人脸阈值
            faceConfig.minFaceSize = 200
            // 设置可检测到人脸的阈值
            faceConfig.notFaceValue = 0.6f
            // 设置闭眼阈值
            faceConfig.eyeClosedValue = 0.7f
            // 设置图片缓存数量
            faceConfig.cacheImageNum = 3

            // 设置活体动作，通过设置list，LivenessTypeEunm.Eye, LivenessTypeEunm.Mouth,
            // LivenessTypeEunm.HeadUp, LivenessTypeEunm.HeadDown, LivenessTypeEunm.HeadLeft,
            // LivenessTypeEunm.HeadRight
            faceConfig.livenessTypeList = livenessList
            // 设置动作活体是否随机
            faceConfig.isLivenessRandom = true
            // 设置开启提示音
            faceConfig.isSound = true
            // 原图缩放系数
            faceConfig.scale = 1.0f
            // 抠图高
            faceConfig.cropHeight = 640
            // 抠图宽
            faceConfig.cropWidth = 480
            // 抠图增加的比例
            faceConfig.enlargeRatio = 1.5f
            // 超时时间设置，单位为毫秒
            faceConfig.timeDetectModule = 15000
            // 设置远近的比率阈值
            faceConfig.faceFarRatio = 0.4f
            // 设置远近的比率阈值
            faceConfig.faceClosedRatio = 1.0f
            // Writes the edited config back to the SDK singleton, so the capture activity started
            // later uses these values.
            FaceSDKManager.getInstance().faceConfig = faceConfig
            return true
        }
        return false
    }

    /**
     * 跳转到人脸识别界面
     */
    private fun startLiveness() {
        // The outcome comes back through onActivityResult under faceRequestCode.
        startActivityForResult(Intent(this, FaceLivenessExpActivity::class.java), faceRequestCode)
    }

    // The back key is consumed on both down and up, and onBackPressed fires only on ACTION_UP, so
    // one press opens the exit dialog once and default back handling never runs.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    // Confirming opens the login screen and finishes this activity; cancelling leaves the user
    // here.
    fun showExitDialog() {
        DialogUtils.showConfirmDialog(
            this@EnterPriseRealFaceAct,
            "温馨提示",
            "“返回”将退出到登录页面，" +
                    "若您需要修改结算信息请点击<font color='#F5AA0F'>“修改结算信息””</font>按钮，您确定要退出当前操作吗？",
            "取消",
            "确定",
            ConfirmDialog.ActionDialogListener {
                openActivity(LoginAndRegActivity::class.java)
                finish()
            }
        )
    }

    /**
     * 根据人脸认证类型更新界面
     */
    fun updateFaceTypeUi() {
        // 让图片重置
        inHand.setImageResource(R.mipmap.bg_image)
        // Resets the capture so that an earlier face does not count toward the new face type.
        faceCaptured = false
        // Any value other than "0", "1" or "2" leaves the title and texts unchanged. Example: with
        // faceType "1" the label shows realName, while the message quotes donorName as the private
        // account name that differs from the legal person.
        when (faceType) {
            // 被授权人的人脸
            "0" -> {
                top_view.setTitleText("被授权人人脸认证")
                shenfenzhengxinxi.text = "人脸识别(${donorName})"
                tvInhand.text = "申请账户与法人不一致，为了您的财产安全需要被授权人完成人脸识别"
                edit_enterprise_info.text = "修改结算信息"
            }
            // 法人的人脸
            "1" -> {
                top_view.setTitleText("法人人脸认证")
                shenfenzhengxinxi.text = "人脸识别($realName)"
                tvInhand.text = "对私账户“$donorName”与法人姓名不一致，为了您的财产安全请" +
                        "法人本人进行人脸认证完成授权。"
                edit_enterprise_info.text = "修改结算信息"
            }
            "2" -> {
                top_view.setTitleText("法人人脸认证")
                shenfenzhengxinxi.text = "人脸识别($realName)"
                tvInhand.text = "为了您的财产安全请法人本人进行人脸识别"
                edit_enterprise_info.text = "修改结算信息"
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == faceRequestCode) {
            // The image is read from the IntentUtils singleton, not from the returned Intent's
            // data.
            val base64 = IntentUtils.getInstance().getmBitmap()
            faceBitmap = decodeBitmap(base64)
            // If decoding fails, faceCaptured keeps its current value and the user is asked to
            // capture again.
            if (faceBitmap != null) {
                faceCaptured = true
                photoData = base64
                if (checkFaceCaptured()) {
                    uploadFace()
                }

            } else {
                showToast("照片获取失败，请重新识别")
            }
        }
    }

    /**
     * 用于解析base64
     */
    private fun decodeBitmap(base64: String): Bitmap? {
        // BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image,
        // which is what sends onActivityResult into its failure branch.
        val bytes = Base64Utils.decode(base64, Base64.NO_WRAP)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_face)
        // The dialog does not stop setup; the activity finishes only when the dialog is dismissed.
        if (DeviceChecker.isUnsupportedDevice()) {
            DialogUtils.showAlertDialog(
                this@EnterPriseRealFaceAct,
                "提示",
                "您的手机不支持实名认证，请更换手机继续使用",
                "",
                "确定",
                DialogInterface.OnDismissListener {
                    finish()
                })
        }
        requestCameraPermission()
        initFaceSdk()
        // A missing extra becomes the text "null", because toString on a null String? yields that;
        // a faceType of "null" matches no branch in updateFaceTypeUi.
        realName = intent.getStringExtra("realname").toString()
        donorName = intent.getStringExtra("donorName").toString()
        faceType = intent.getStringExtra("faceType").toString()
        updateFaceTypeUi()
        top_view.setOnclick {
            onBackPressed()
        }
        // The image and the finish button both start the same camera-storage-liveness chain.
        inHand.setOnClickListener {
            checkCameraPermission()
        }
        finish.setOnClickListener {
            checkCameraPermission()
        }
        // Opens the settlement-info screen in edit mode without finishing this one, so the user
        // returns here afterwards.
        edit_enterprise_info.setOnClickListener {
            startActivity(
                Intent(
                    this@EnterPriseRealFaceAct,
                    EnterPriseSettleInfoAct::class.java
                ).putExtra("isEdit", true)
            )
        }
    }

    fun onInitResult(isInitialized: Boolean) {
    }

    // Declared inner so that onContinue can call the enclosing activity's startLiveness to run the
    // capture again.
    inner class FaceAuthDialogListener : OnFaceMultiClickListener {
        override fun onPerson() {
        }

        override fun onContinue() {
            startLiveness()
        }

    }
}
