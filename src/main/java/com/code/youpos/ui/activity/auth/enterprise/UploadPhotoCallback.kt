package com.code.youpos.ui.activity.auth.enterprise

import android.graphics.Bitmap
import android.widget.ImageView
import com.code.youpos.R
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks

/**
 * Receives the code-68 token for a photo taken on EnterPriseOpenAccAct and uploads it. The photo
 * button's request code picks the image key the returned file id is stored under, and the
 * preview that shows the photo afterwards.
 */
class UploadPhotoCallback(
    val activity: EnterPriseOpenAccAct,
    private val fileData: String,
    private val requestCode: Int,
    private val bitmap: Bitmap
) : ResultCallback {

    override fun onSuccess(data: Any?) {
        val token = data as Token
        val params = HashMap<String, Any>()
        params["fileExtension"] = "jpg"
        params["token"] = token.token
        params["fileData"] = fileData
        activity.addDisposable(NetWorks.fileUpload(params, object : CommDataObserver<IdCardInfo>(activity) {
            override fun onSuccess(info: IdCardInfo?) {
                if (info == null) {
                    return
                }
                // Request codes as set by the photo listeners; any other code stores nothing.
                val (imgType, viewId) = when (requestCode) {
                    0x25 -> "5" to R.id.inHand               // 法人手持身份证
                    0x40 -> "11" to R.id.inopenxuke          // 开户许可证
                    0x45 -> "101" to R.id.inDoor             // 门头照
                    0x3b -> "27" to R.id.inshouyintai        // 收银台
                    0x3a -> "26" to R.id.inBuschangsuo       // 经营场所
                    0x51 -> "25" to R.id.inFeifaren          // 非法人授权书（选填）
                    else -> return
                }
                activity.showToast("上传成功")
                ImageContainer.add(IntoNetImage(imgType, fileData, info.id))
                activity.findViewById<ImageView>(viewId).setImageBitmap(bitmap)
            }
        }))
    }
}
