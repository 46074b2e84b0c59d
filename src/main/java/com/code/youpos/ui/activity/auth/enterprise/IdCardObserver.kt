/*
 * Handles the result of an ID card recognition upload and writes it into the settlement screen's
 * authorized-settler fields. Each recognized value replaces its field only when non-empty, so a
 * back-side scan with no ID number keeps the number already shown. The image is stored in
 * ImageContainer under "23" for type 1 (front) or "24" for type 2 (back), together with the
 * returned fileId, and then shown.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.util.Base64Image
import com.code.youpos.util.DatePickerHelper
import com.code.youpos.util.StringUtils
import com.code.youpos.threelib.retrofit.CommDataObserver

/**
 * 身份证识别回调
 */
class IdCardObserver(private val activity: EnterPriseSettleInfoAct,
                     private val imageType: Int, // 图片类型
                     private val imageBase64: String, //base64图片
                     context: Context
) : CommDataObserver<IdCardInfo>(context) {

    override fun onSuccess(idCardInfo: IdCardInfo?) {
        // Runs in the activity's scope, so findViewById and intoNet resolve against that activity.
        activity.apply {
            showToast("识别成功")
            idCardInfo?.apply {
                findViewById<EditText>(R.id.enterprise_empower_account).setText(if (StringUtils.isEmpty(idNo)) findViewById<EditText>(R.id.enterprise_empower_account).text.toString() else idNo)
                findViewById<TextView>(R.id.enterprise_empower_startTime).text = if (StringUtils.isEmpty(validBegin)) findViewById<TextView>(R.id.enterprise_empower_startTime).text.toString() else validBegin

                // The displayed end date is computed from both recognized dates by
                // DatePickerHelper.displayEndTime and used only if non-empty.
                val endTime = DatePickerHelper.displayEndTime(validBegin, validEnd)
                findViewById<TextView>(R.id.enterprise_empower_endTime).text = if (StringUtils.isEmpty(endTime)) findViewById<TextView>(R.id.enterprise_empower_endTime).text.toString() else endTime

                // Any other imageType still fills the text fields but stores no image.
                when (imageType) {
                    2 -> {
                        // 授权人身份证反面
                        ImageContainer.add(IntoNetImage("24", imageBase64, fileId))
                        findViewById<ImageView>(R.id.donorIDf).setImageBitmap(Base64Image.base64ToBitmap(imageBase64))
                    }
                    1 -> {
                        // 授权人身份证正面
                        ImageContainer.add(IntoNetImage("23", imageBase64, fileId))
                        findViewById<ImageView>(R.id.donorIDz).setImageBitmap(Base64Image.base64ToBitmap(imageBase64))
                    }
                }

                findViewById<EditText>(R.id.enterprise_empower_address).setText(if (StringUtils.isEmpty(address)) findViewById<EditText>(R.id.enterprise_empower_address).text.toString() else address)

                // Copied from the view, so it holds the recognized address or, when that was
                // empty, the address already typed.
                intoNet.authorizerAddr = findViewById<EditText>(R.id.enterprise_empower_address).text.toString()
            }
        }
    }
}
