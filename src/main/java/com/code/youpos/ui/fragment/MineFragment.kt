/*
 * Builds the merchant's "mine" screen. Each time the fragment resumes, it fetches the merchant
 * information and the union report status, then sets labels, row visibility and click handlers
 * from the returned status codes. Click handlers wired once in onActivityCreated read
 * AppConfig.merchantInformation and progressInformation, which loadMerchantInfo fills, so those
 * rows ignore taps until the first load succeeds. A call to customer service goes through a
 * confirm dialog, then a CALL_PHONE check that requests the permission with code 120 and retries
 * the call once it is granted. Every handler is debounced by clickWithTrigger.
 */
package com.code.youpos.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.core.content.ContextCompat

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseFragment
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.ExpirseInfo
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.ProgressInformation
import com.code.youpos.common.bean.UnionReportStatus
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.StringUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.auth.c1.C1UnionReportResultAct
import com.code.youpos.ui.activity.auth.c1.SupplementCredentialAct
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseUploadPicAct
import com.code.youpos.ui.activity.mine.AboutAppActivity
import com.code.youpos.ui.activity.mine.BankCardMangerActivity
import com.code.youpos.ui.activity.mine.MagneticStripeCardsActivity
import com.code.youpos.ui.activity.mine.MerchantInfoActivity
import com.code.youpos.ui.activity.mine.MerchantOVRFailedActivity
import com.code.youpos.ui.activity.mine.SettingActivity
import com.code.youpos.ui.activity.mine.SkCardManageAct
import com.code.youpos.ui.activity.mine.TerminalDetailListActivity
import com.code.youpos.ui.activity.mine.UpdateExpirseInfoAct
import com.code.youpos.ui.activity.mine.WxAliPayResultAct
import com.code.youpos.ui.activity.registernew.ApplyAliWxPayAct
import com.code.youpos.ui.view.OnViewClickListener
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.ui.view.dialog.TipDialog

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment() {

    // Created on first use with the activity attached at that moment; it supplies the phone
    // permission list and interprets permission results for onRequestPermissionsResult.
    private val checker by lazy {
        PermissionsChecker(activity)
    }



    // Both requests run on every resume, so labels and handlers match server state again after
    // returning from any screen this fragment opened; handlers set in their callbacks replace the
    // earlier ones on the same views.
    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        loadMerchantInfo()
        loadUnionStatus()

        try {
            // The stored user name is encrypted; once decrypted it prefixes the city key, so name
            // "abc" reads key "abccity". Any exception, such as a failed decrypt, is caught and
            // the location label keeps its previous text.
            val name = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
            val city: String = ChanJetApplication.storage.getString(name + "city", "")
            tv_location.text = city

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun initData() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tv_location.clickWithTrigger {
        }
        iv_minehead.clickWithTrigger { startActivityOf(MerchantInfoActivity::class.java) }
        // auditOperation is the store check status copied in loadMerchantInfo. A rejected review
        // ("2") sends an individual business to the failure screen with the audit opinion and flag
        // 1. With no merchant information loaded, enterprise evaluates to true.
        ovr_info_.clickWithTrigger {
            // An enterprise takes its store photos, and retakes rejected ones, on EnterPriseUploadPicAct.
            val enterprise = AppConfig.merchantInformation?.gradeMerchLevel != "3"
            // Until the merchant information has loaded there is no review state, and a tap does nothing.
            when((progressInformation ?: return@clickWithTrigger).auditOperation)
            {
                "1"->showToast("信息待审核！")
                "2"-> if (enterprise) startActivity(Intent(activity, EnterPriseUploadPicAct::class.java).putExtra("isEdit", true))
                else startActivity(Intent(activity, MerchantOVRFailedActivity::class.java).putExtra("msg", progressInformation?.auditOpinion).putExtra("flag",1)
                )
                "3"-> showToast("信息审核通过！")
                else -> if (enterprise) startActivityOf(EnterPriseUploadPicAct::class.java)
            }

        }
        mine_loca.clickWithTrigger {

            startActivityOf(BankCardMangerActivity::class.java)
        }
        rlCardIdentify.clickWithTrigger {
            startActivityOf(MagneticStripeCardsActivity::class.java)
        }
        rl_merchant_info.clickWithTrigger {
            startActivityOf(SkCardManageAct::class.java)
        }
        rlTerminalBind.clickWithTrigger {
            startActivityOf(TerminalDetailListActivity::class.java)
        }
        rlWxAli.clickWithTrigger {
            // Before loadMerchantInfo has succeeded the merchant information is null and the tap
            // does nothing.
            if (AppConfig.merchantInformation != null) {
                // Both channels at "N" means neither is opened yet, so the user is asked to
                // confirm and then applies with storefront photos (ApplyAliWxPayAct, which opens
                // the results screen). Any other combination goes straight to the results screen.
                if (AppConfig.merchantInformation.wechatPayStatus == "N" && AppConfig.merchantInformation.alipayStatus == "N"){
                    DialogUtils.showTipDialog(activity, object : TipDialog.ConfirmListener{
                        override fun onClick() {
                            startActivityOf(ApplyAliWxPayAct::class.java)
                        }
                    })

                }else{
                    startActivityOf(WxAliPayResultAct::class.java)
                }
            }
        }

        rlSetting.clickWithTrigger {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        rlAbout.clickWithTrigger {
            startActivityOf(AboutAppActivity::class.java)
        }
        // The dialog's message is the customer service number itself; confirming dials that same
        // string.
        rlConnectProxy.clickWithTrigger {
            DialogUtils.showConfirmDialog(activity, "",getString(R.string.customer_service),
                    getString(R.string.cancel), getString(R.string.call), object : ConfirmDialog.ActionDialogListener{
                override fun onClick() {
                    callCustomerService(getString(R.string.customer_service))
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getLayoutId(): Int {

        return R.layout.fragment_mine
    }

    private var progressInformation: ProgressInformation? = null
    // Called only from the individual-business branch of loadMerchantInfo. Only the first record
    // decides the label and the rlUpdateInfo tap: no records gives a blank label and a tap opens
    // the update form; "0" is under review; "2" is rejected; any other value, null included, means
    // an update is due.
    fun refreshExpiryStatus() {
        addDisposable(NetWorks.merchantExpired(HashMap<String, Any>(),
        object : CommDataObserver<ExpirseInfo>(activity,false) {
            override fun onSuccess(records: MutableList<ExpirseInfo>?) {
                super.onSuccess(records)
                if (records == null || records.isEmpty()){

                    updatepriseStatus.text = ""
                    ClickUtils.setSafeOnClickListener(rlUpdateInfo,object: OnViewClickListener() {
                        override fun onViewClick(v: View) {
                            startActivityOf(UpdateExpirseInfoAct::class.java)
                        }

                    })
                }else{
                    if (records[0].auditOperation != null && records[0].auditOperation == "0") {
                        updatepriseStatus.text = "审核中"

                        // An empty handler replaces any earlier listener, so a tap while under
                        // review no longer opens the update form.
                        rlUpdateInfo.clickWithTrigger { }
                    } else if(records[0].auditOperation != null && records[0].auditOperation == "2"){
                        updatepriseStatus.text = "审核不通过"

                        ClickUtils.setSafeOnClickListener(rlUpdateInfo, object :OnViewClickListener(){
                            override fun onViewClick(v: View) {
                                // The dialog shows the first record's audit opinion, and
                                // confirming it reopens the update form so the documents can be
                                // uploaded again.
                                DialogUtils.showConfirmDialog(activity, "温馨提示", records[0].auditOpinion, "取消", "重新上传",object :
                                        ConfirmDialog.ActionDialogListener {
                                    override fun onClick() {
                                        startActivityOf(UpdateExpirseInfoAct::class.java)
                                    }
                                })
                            }
                        })
                    }
                   else {

                        updatepriseStatus.text = "待更新"

                        ClickUtils.setSafeOnClickListener(rlUpdateInfo,object : OnViewClickListener() {
                            override fun onViewClick(v: View) {
                                startActivityOf(UpdateExpirseInfoAct::class.java)
                            }

                        })
                    }
                }
            }
        }))
    }

    // cupsFlagU "0" is not reported, "1" reported, "2" report failed, and any other value leaves
    // the label blank. Only "1" and "2" make the row open the report result screen.
    private fun loadUnionStatus() {
        addDisposable(NetWorks.cupsReportQuery(mapOf(), object : CommDataObserver<UnionReportStatus>(activity, false) {
            override fun onSuccess(information: UnionReportStatus) {
                tv_unionstatus.text = when (information.cupsFlagU) {
                    "0" -> "未报备"
                    "1" -> "已报备"
                    "2" -> "报备失败"
                    else -> ""
                }
                rlUnion.clickWithTrigger {
                    if (information.cupsFlagU == "1" || information.cupsFlagU == "2"){
                        startActivityOf(C1UnionReportResultAct::class.java)
                    }
                }
            }
        }))

    }

    // Publishes the merchant information through AppConfig, where the rlWxAli handler reads it. It
    // also builds progressInformation from storeCheckStatus and storeCheckMark for the store
    // review row.
    private fun loadMerchantInfo() {

        addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(activity, false) {
            override fun onSuccess(information: MerchantInformation) {
                AppConfig.merchantInformation = information
                progressInformation = ProgressInformation(information.storeCheckStatus, information.storeCheckMark)
                // When StringUtils.isEmpty reports the id as empty, AppConfig.merchId is set to an
                // empty string rather than to the returned value.
                if (StringUtils.isEmpty(information.merchId)){
                    AppConfig.merchId = ""
                }else{
                    AppConfig.merchId = information.merchId
                }

                // Level "3" is labelled an individual business. It shows the Wx/Ali, union and
                // update rows, fetches the expiry status, and shows the supplement row only when
                // microAddOpenStatus is "1". Every other level is labelled an enterprise and hides
                // the update row, while the union row keeps its layout visibility.
                when(information.gradeMerchLevel){
                    "3" ->{
                        if (information.microAddOpenStatus == "1"){
                            rlSupplement.visibility = View.VISIBLE
                            supplementStatus.text = when(information.microAddFlag){
                                "0"->"未补录"
                                "1"->"已补录"
                                "2"->"待审核"
                                "3"->"审核拒绝"
                                else->""
                            }
                            rlSupplement.clickWithTrigger {
                                // Supplementing is allowed only when nothing has been supplemented
                                // yet ("0") or the last supplement was rejected ("3").
                                if (information.microAddFlag == "0" || information.microAddFlag == "3"){
                                    startActivityOf(SupplementCredentialAct::class.java)
                                }
                            }
                        }else{
                            rlSupplement.visibility = View.GONE
                        }

                        rlWxAli.visibility = View.VISIBLE
                        rlUnion.visibility = View.VISIBLE

                        refreshExpiryStatus()
                        rlUpdateInfo.visibility = View.VISIBLE
                        tv_user_type.text = "  |  个体户"
                        work_name.text = information.merchName
                    }
                    else->{
                        rlUpdateInfo.visibility = View.GONE
                        tv_user_type.text = "  |  企业"
                        work_name.text = information.merchName
                        rlWxAli.visibility = View.VISIBLE
                    }
                }


                // One label merges both channels, with Alipay status as the outer case and WeChat
                // status as the inner one. For example, alipayStatus "1" with wechatPayStatus "0"
                // shows under review, and an unknown alipayStatus shows to be opened.
                when(information.alipayStatus){
                    "0"->{
                        tv_wxalistatus.text = when(information.wechatPayStatus)
                        {
                            "N" -> "待开通"
                            "0" -> "审核中"
                            "1" -> "审核中"
                            "2" -> "审核中"
                            else ->"--"
                        }
                    }
                    "1"->{
                        tv_wxalistatus.text = when(information.wechatPayStatus)
                        {
                            "N" -> "待开通"
                            "0" -> "审核中"
                            "1" -> {
                                // Both channels are approved here, so the authorisation fields
                                // decide the text. It is pending authorisation when the Alipay
                                // auth status is 0 with a non-blank link. Otherwise a non-zero
                                // WeChat auth status means success, and a non-blank WeChat link
                                // means pending. Example: Alipay auth 1, WeChat auth 0 and WeChat
                                // link "x" gives pending authorisation.
                                var authStatus:String =""
                               val linkAlipay = information.alipayChannelAuthLink
                                if (information.alipayChannelAuthStatus == 0 && linkAlipay != null && !linkAlipay.isBlank()){
                                    authStatus = "待授权"
                                }else if(information.wxChannelAuthStatus != 0){
                                    authStatus = "开通成功"

                                }else if(information.wxChannelAuthLink != null && !information.wxChannelAuthLink.isBlank()){
                                    authStatus = "待授权"
                                }else{
                                    authStatus = "开通成功"
                                }
                                authStatus

                            }

                            "2" -> "审核未通过"
                            "3" -> "待授权"
                            else ->"--"
                        }
                    }
                    "2"->{
                        tv_wxalistatus.text = when(information.wechatPayStatus)
                        {
                            "N" -> "待开通"
                            "0" -> "审核中"
                            "1" -> "审核未通过"
                            "2" -> "审核未通过"
                            else ->"--"
                        }
                    }
                    else->{
                        tv_wxalistatus.text = "待开通"
                    }
                }
            }
        }))

    }


    // Opens the given activity with a plain explicit intent carrying no extras.
    private fun startActivityOf(activityClass: Class<*>) {
        startActivity(Intent(activity, activityClass))
    }

    // Ignores clicks that arrive within [time] ms of the last accepted click on the same view
    private inline fun <T : View> T.clickWithTrigger(time: Long = 2000L, crossinline block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last-click time is kept per view by ClickUtils and updated only for accepted
            // clicks. With the default 2000 ms, clicks at 0, 1500 and 2100 ms run the block at 0
            // and 2100. Checkable views skip the interval so that every toggle is handled.
            if (currentTimeMillis - ClickUtils.getClickTime(this) > time || this is Checkable) {
                ClickUtils.setClickTime(this, currentTimeMillis)
                block(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back with request code 121 retries the customer service call, which checks the
        // permission again.
        when (requestCode) {
            121 -> {
                callCustomerService(getString(R.string.customer_service))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Granted means the call is placed. An ask-again result requests the phone permissions
        // again with code 120. Any other result does nothing, so the call is dropped.
        when (checker.handleRequestPermissionsResult(activity, requestCode, permissions, grantResults)) {
            PermissionsChecker.RESULT_GRANTED -> {
                callCustomerService(getString(R.string.customer_service))
            }
            PermissionsChecker.RESULT_ASK_AGAIN -> {
                requestPermissions(checker.phonePermissions, 120)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // ACTION_CALL places the call directly instead of opening the dialer, so CALL_PHONE must be
    // granted first. Without it, the permission is requested and onRequestPermissionsResult
    // resumes the call. activity!! throws if the fragment is detached.
    private fun callCustomerService(phone: String) {
        if (ContextCompat.checkSelfPermission(
                        activity!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(checker.phonePermissions, 120)
        } else {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
        }
    }
}
