/*
 * Shows and edits a merchant name together with an industry (MCC) choice, then sends both to the
 * server. On create, loadUnionInfo fills the fields from the server. Tapping mccOne opens
 * TradeTypeAct with request code 201, and onActivityResult writes the returned code into
 * mccOne.tag and its name into the text. The code exists only in mccOne.tag, which is shared by
 * loading, selection, validation and submission. The next button runs checkInputs and then
 * submitUnionName; on success it calls ActivityManager.popUntil with C1UnionReportResultAct and
 * finishes.
 */
package com.code.youpos.ui.activity.auth.c1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchantMCC
import com.code.youpos.common.bean.UnionNameInfo
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.registernew.TradeTypeAct
import kotlinx.android.synthetic.main.activity_c1_unionname.*

class C1UnionNameAct : BaseActivity() {

    // Returns true only when both the name and the tag-held code are non-blank. The name is
    // checked first, so a missing name hides a missing industry; an empty message string means the
    // check passed, and any other message is toasted before returning false.
    private fun checkInputs(): Boolean {
        val name = etname.text.toString()
        val message = if (name.trim().isBlank()) "请填写姓名"
        else {
            // A null tag becomes "", so an industry that was never chosen fails the blank check.
            val mcc = (mccOne.tag ?: "").toString()
            if (mcc.trim().isBlank()) "请重新选择行业类型"
            else ""
        }

        return if (message.isNotBlank()) {
            showToast(message)
            false
        } else true
    }

    private fun loadUnionInfo() {
        addDisposable(
            NetWorks.getChannelMerchInfo(mapOf<String, String>(), object : CommDataObserver<UnionNameInfo>(this) {
                override fun onSuccess(unionInfo: UnionNameInfo) {
                    // The code is kept in the tag, not the text; submitUnionName reads it back
                    // from here.
                    mccOne.tag = unionInfo.mcc
                    mccOne.text = unionInfo.mccName
                    name.text = unionInfo.unionAliasNamePrefix
                    etname.setText(unionInfo.unionMerchantName)
                }
            })
        )
    }

    private fun submitUnionName() {
        val param = mutableMapOf<String, Any>()
        param["mccName"] = mccOne.text.toString()
        // This uses the same null-to-empty conversion as checkInputs, so the value validated is
        // the value sent.
        param["mcc"] = (mccOne.tag ?: "").toString()
        param["unionMerchantName"] = etname.text.toString()
        addDisposable(
            NetWorks.updateUnionNameAndMcc(param,
                object : CommDataObserver<CommonData>(this) {
                    override fun onSuccess(commonData: CommonData) {
                        showToast("提交成功")
                        ActivityManager.getInstance().popUntil(C1UnionReportResultAct::class.java)
                        finish()
                    }
                }
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the previous selection untouched.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                201 -> {
                    if (data?.extras != null) {
                        val bundle = data.extras
                        // If the extras lack "mcc", both tag and text are set to null, which
                        // clears the selection so checkInputs rejects it.
                        val mcc: MerchantMCC? = bundle?.getSerializable("mcc") as MerchantMCC?
                        mccOne.tag = mcc?.mcc
                        mccOne.text = mcc?.mccName
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c1_unionname)

        loadUnionInfo()

        mccOne.setOnClickListener {
            val time = System.currentTimeMillis()
            // Debounce: a click within 2000 ms of the last accepted one is dropped. For example,
            // clicks at 0 and 1500 ms let only the first through, while a click at 2100 ms passes.
            // Only accepted clicks update the stored time, and a Checkable view skips the check.
            if (time - ClickUtils.getClickTime(
                    mccOne
                ) > 2000 || mccOne is Checkable
            ) {
                ClickUtils.setClickTime(mccOne, time)
            } else {
                return@setOnClickListener
            }
            startActivityForResult(
                Intent(
                    this,
                    TradeTypeAct::class.java
                ), 201
            )
        }

        next.setOnClickListener {
            val time = System.currentTimeMillis()
            if (time - ClickUtils.getClickTime(
                    next
                ) > 2000 || next is Checkable
            ) {
                ClickUtils.setClickTime(next, time)
            } else {
                return@setOnClickListener
            }
            // Nothing is sent unless validation passes.
            if (checkInputs()) {
                submitUnionName()
            }

        }
    }

}
