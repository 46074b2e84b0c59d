/*
 * On a successful submit, clears the shared ImageContainer, shows a toast and finishes the
 * activity reached through the listener.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Context
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.threelib.retrofit.CommDataObserver

class SubmitObserver(context: Context, private val listener:SubmitClickListener) : CommDataObserver<CommonData>(context) {
    override fun onSuccess(data: CommonData?) {
        ImageContainer.clear()
        listener.activity.showToast("提交成功")
        listener.activity.finish()
    }

}
