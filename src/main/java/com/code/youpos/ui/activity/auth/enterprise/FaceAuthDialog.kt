package com.code.youpos.ui.activity.auth.enterprise

import android.content.Context
import android.content.Intent
import com.code.youpos.common.bean.CommonData
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.ui.view.dialog.FaceDialog

/**
 * Observer of the face authentication upload of EnterPriseRealFaceAct. Success moves on to the
 * summary of the audited data (EnterPrisePcInputInfoAct), whose next step is the account opening;
 * a refusal opens FaceDialog with the server's message, from which the user can run the liveness
 * capture again (the switch-to-photo option is hidden, since this screen has no photo mode).
 */
class FaceAuthDialog(context: Context, showLoading: Boolean, private val act: EnterPriseRealFaceAct) :
    CommDataObserver<CommonData>(context, showLoading) {

    override fun onSuccess(data: CommonData?) {
        act.showToast("认证成功")
        act.startActivity(Intent(act, EnterPrisePcInputInfoAct::class.java))
        act.finish()
    }

    override fun onErrorOprate(data: CommonData) {
        FaceDialog.newInstanceWithFlag(data.message ?: "", true, act.FaceAuthDialogListener())
            .show(act.supportFragmentManager, "")
    }
}
