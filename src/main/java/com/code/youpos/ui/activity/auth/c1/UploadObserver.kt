/*
 * Handles the reply to one image upload. It records the returned id in ImageContainer under the
 * callback's type, which validateOcrImages later checks, and shows the bitmap in the image view
 * matched to that type.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Context
import android.widget.ImageView
import com.code.youpos.R
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoOCRNetImage
import com.code.youpos.threelib.retrofit.CommDataObserver

class UploadObserver(private val callback : PhotoUploadCallback, context: Context): CommDataObserver<IdCardInfo>(context) {
    override fun onSuccess(data: IdCardInfo?) {
        // A null reply is dropped silently: no toast, nothing recorded, and the view keeps its old
        // image.
        if (data == null) {
            return
        }
        callback.activity.showToast("上传成功")
        ImageContainer.addOCR(
            IntoOCRNetImage(callback.type.toString(), data.id)
        )
        when (callback.type) {
            101 -> callback.activity.findViewById<ImageView>(R.id.inDoor)
                .setImageBitmap(callback.bitmap)// 拍摄门头照照片
            27 -> callback.activity.findViewById<ImageView>(R.id.inshouyintai)
                .setImageBitmap(callback.bitmap)// 拍摄收银台照片
            26 -> callback.activity.findViewById<ImageView>(R.id.inBuschangsuo)
                .setImageBitmap(callback.bitmap)// 拍摄经营场所照片
        }
    }
}
