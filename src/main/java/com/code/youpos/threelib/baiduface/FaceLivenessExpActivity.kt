package com.code.youpos.threelib.baiduface

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64

import com.baidu.idl.face.platform.ui.utils.IntentUtils
import com.code.youpos.common.base.AppConstants
import com.code.youpos.ui.activity.ChangePhotoActivity
import com.code.youpos.util.Base64Image

import java.io.ByteArrayOutputStream

/**
 * Stand-in for the liveness-capture screen: the face SDK's liveness detection is a device
 * capability that is not available, so this screen takes one face photo with the system camera.
 * As its callers (C1AuthRealFaceAct, C1AuthRejectRealFaceAct, EnterPriseRealFaceAct) expect, the
 * photo is left in IntentUtils.getInstance() as Base64 JPEG text (NO_WRAP) and RESULT_OK is
 * returned; a cancelled or failed capture returns RESULT_CANCELED. The screen has no view.
 */
class FaceLivenessExpActivity : ChangePhotoActivity() {

    override val defaultFileName = "face_liveness.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            IntentUtils.getInstance().release()
        }
        super.onCreate(savedInstanceState)
    }

    override fun photoTaken() {
        val bitmap: Bitmap? = Base64Image.autoRotateBitmap(AppConstants.picDir + fileName)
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
