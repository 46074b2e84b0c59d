/*
 * Throttled handler for the submit button. It checks that all three image types are recorded, then
 * sends ImageContainer.OCRList to microAdd, and SubmitObserver handles the reply.
 */
package com.code.youpos.ui.activity.auth.c1

import android.view.View
import android.widget.Checkable
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.util.ClickUtils
import com.code.youpos.threelib.retrofit.NetWorks

class SubmitClickListener(
    private val view: View,
    private val interval: Long,
    val activity: SupplementCredentialAct
) : View.OnClickListener {

    override fun onClick(v: View) {
        val nowTime = System.currentTimeMillis()
        // 按钮不会连续点击
        if (nowTime - ClickUtils.getClickTime(view) > interval || view is Checkable) {
            ClickUtils.setClickTime(view, nowTime)
            // Stops here when validateOcrImages has already shown a toast naming the missing
            // photo, so no request is sent.
            if (!this.activity.validateOcrImages()) return
            val map = hashMapOf<String, Any>()
            map["imageList"] = ImageContainer.OCRList
            this.activity.addDisposable(
                NetWorks.microAdd(
                    map,
                    SubmitObserver(activity, this)
                )
            )
        }
    }

}
