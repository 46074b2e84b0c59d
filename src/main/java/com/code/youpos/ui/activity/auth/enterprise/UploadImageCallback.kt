package com.code.youpos.ui.activity.auth.enterprise

import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks

/**
 * Receives the code-68 token for a store photo taken on EnterPriseUploadPicAct and uploads it.
 * The uploaded photo goes to the front of the list of the category tapped last (uploadType) and
 * into ImageContainer, with the same image codes loadImageInfo sorts server images by.
 */
class UploadImageCallback(val activity: EnterPriseUploadPicAct, private val fileData: String) : ResultCallback {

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
                val (imgType, listType) = when (activity.uploadType) {
                    1 -> "101" to "door"      // 门头照
                    2 -> "26" to "inner"      // 内景照
                    3 -> "27" to "casher"     // 收银台照
                    4 -> "28" to "owner"      // 经营者照
                    else -> return
                }
                activity.showToast("上传成功")
                val image = IntoNetImage(imgType, fileData, info.id)
                // Several photos may share a category, so the image is appended, not replaced.
                activity.addPic(0, image, listType)
                ImageContainer.adds(image)
            }
        }))
    }
}
