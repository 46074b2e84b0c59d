package com.code.youpos.threelib.baiduface

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.util.Base64Image
import com.code.youpos.util.ToolUtil

import java.io.ByteArrayOutputStream

/**
 * Stand-in for the liveness-capture screen: the face SDK's liveness detection is a device
 * capability that is not available, so this screen takes one face photo with the system camera.
 * As its callers (C1AuthRealFaceAct, C1AuthRejectRealFaceAct, EnterPriseRealFaceAct) expect, the
 * photo is left in IntentUtils.getInstance() as Base64 JPEG text (NO_WRAP) and RESULT_OK is
 * returned; a cancelled or failed capture returns RESULT_CANCELED. The screen has no view.
 */
class FaceLivenessExpActivity : BaseActivity() {

    private val cameraRequestCode = 1
    private val permissionRequestCode = 2
    private val photoFileName = "face_liveness.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            IntentUtils.getInstance().release()
            takePhoto()
        }
    }

    private fun takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), permissionRequestCode)
            return
        }
        try {
            ToolUtil.takePhoto(this, cameraRequestCode, photoFileName)
        } catch (e: Exception) {
            cancel("无法打开相机")
        }
    }

    private fun cancel(message: String) {
        showToast(message)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else {
            cancel("请开启相机权限")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != cameraRequestCode) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val bitmap: Bitmap? = Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName)
        if (bitmap == null) {
            cancel("照片获取失败，请重新识别")
            return
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        IntentUtils.getInstance().setmBitmap(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
        setResult(Activity.RESULT_OK)
        finish()
    }
}
