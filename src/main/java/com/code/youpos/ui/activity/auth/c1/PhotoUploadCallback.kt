/*
 * Receives the token fetched for one upload and builds the file-upload request with the encoded
 * image string as a jpg. The network call goes to UploadObserver, which reads type and bitmap back
 * from this callback.
 */
package com.code.youpos.ui.activity.auth.c1

import android.graphics.Bitmap
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.threelib.retrofit.NetWorks

class PhotoUploadCallback(
    val activity: SupplementCredentialAct,
    private val fileData: String,
    val type: Int,
    val bitmap: Bitmap
) : ResultCallback {
    override fun onSuccess(args: Any?) {
        // Any value that is not a Token makes this cast throw.
        val token = args as Token
        val params = HashMap<String, Any>()
        params["fileExtension"] = "jpg"
        params["token"] = token.token
        params["fileData"] = fileData
        activity.addDisposable(
            NetWorks.fileUpload(
                params,
                UploadObserver(this, activity)
            )
        )
    }
}
