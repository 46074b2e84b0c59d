/*
 * Drives the merchant home screen: it loads banner adverts, merchant information and card and
 * QR-code limit usage over the network, and routes tile taps to other screens. onActivityCreated
 * starts the advert and merchant-information requests, while onResume and pull-to-refresh reload
 * only the limits. Each success handler updates views or opens dialogs, and each request is handed
 * to addDisposable. Merchant information is stored in AppConfig.merchantInformation before
 * checkMerchantGrade reads it, which may chain into checkBankCardPack and then
 * checkMerchantExpired. Each tile listener ignores repeat taps within its interval.
 */
package com.code.youpos.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Checkable

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.code.ldposyou.R
import com.code.youpos.util.BankIconUtil
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.LogUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TimeUtils
import com.code.youpos.common.base.BaseFragment
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.Advert
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.ExpirseInfo
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.MerchantLimitBean
import com.code.youpos.common.bean.PayStatusBean
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.auth.c1.SupplementCredentialAct
import com.code.youpos.ui.activity.freeze.FreezeRecordActivity
import com.code.youpos.ui.activity.homepage.AddUndersignCardLimitActivity
import com.code.youpos.ui.activity.homepage.ChannelAuthListActivity
import com.code.youpos.ui.activity.homepage.ServiceFeeActivity
import com.code.youpos.ui.activity.mine.ModifyPasswordActivity
import com.code.youpos.ui.activity.mine.UpdateExpirseInfoAct
import com.code.youpos.ui.activity.receivablespay.ReceivablesInputMoneyActivity
import com.code.youpos.ui.activity.trans.TransRecordActivity
import com.code.youpos.ui.view.dialog.AddCardLimitDialog
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.ui.view.dialog.OpenUnionPayDialog
import com.code.youpos.ui.view.mzbanner.BannerHolderCreator
import com.code.youpos.ui.view.mzbanner.MZBannerView

import kotlinx.android.synthetic.main.fragment_home_page.*

class HomePageFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    //调用次数
    private var bannerLoadCount = 0
    // Set to true in onAttach and cleared by the first merchant-information success, so the
    // supplement-credentials prompt appears at most once per attach. It has no effect on the swipe
    // refresh.
    private var refreshEnabled = true
    //首页广告图
    private fun loadAdverts() {
        // Drops fileType 2 entries, then sorts the rest by ascending fileType. For example, types
        // [3, 1, 2, 1] become [3, 1, 1] and then [1, 1, 3].
        addDisposable(NetWorks.getAppStaticFileList(null, object : CommDataObserver<Advert>(activity, false) {
            override fun onSuccess(adverts: MutableList<Advert>) {
                removeNonBannerAdverts(adverts)
                // The subtraction comparator orders by fileType alone. List sorting on the JVM is
                // stable, so adverts with equal types keep the server's order.
                adverts.sortWith(Comparator { first, second -> first.fileType - second.fileType })
                setBanners(adverts)
            }
        }))
    }
    //移除fileType为2的广告
    private fun removeNonBannerAdverts(list: MutableList<Advert>) {
        // Removes entries through the iterator, because removing from the list itself while
        // looping over it would throw ConcurrentModificationException.
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().fileType == 2) {
                iterator.remove()
            }
        }
    }
    //开启首页banner轮播图
    private fun setBanners(list: List<Advert>) {
        // The synthetic banner lookup yields null when the fragment currently has no view, for
        // example when the response arrives after the view is destroyed.
        if (banner == null) return
        banner.setBannerPageClickListener(BannerPageClickListener())
        bannerLoadCount++
        banner.setPages(list, BannerHolderCreator(list.size))
        // Pages advance every 5000 ms and wrap around from the last page to the first.
        banner.setDelayedTime(5000)
        banner.setCanLoop(true)
        banner.start()
    }
    //检查银行卡包和资质限额调整
    private fun checkBankCardPack() {
        // Requests the card pack with cardPackType "0". The list contents are never read; only
        // whether the list is empty matters.
        val map: MutableMap<String, String> = HashMap()
        map["cardPackType"] = "0"
        addDisposable(NetWorks.BankCardAuthCardPack(
            map,
            object : CommDataObserver<Any>(activity, false) {
                override fun onSuccess(cardPackList: List<Any>) {
                    // The timestamp key is the encrypted stored user name plus "actbank_time", so
                    // each user has a separate throttle.
                    val encryptedUserName = EncryptUtil.encrypt(ChanJetApplication.storage.getString("user_names",""))
                    val spActBankTime = ChanJetApplication.storage.getLong(encryptedUserName+"actbank_time")
                    // Proceeds when no timestamp is stored (0) or TimeUtils.isExpired reports it
                    // expired with argument 12. The new time is written before any dialog is
                    // shown, so the prompts below are throttled even if the user dismisses them.
                    if (spActBankTime == 0L || TimeUtils.isExpired(System.currentTimeMillis(), spActBankTime, 12)) { //创建一个时间戳
                        ChanJetApplication.storage.putLong(encryptedUserName+"actbank_time", System.currentTimeMillis())
                        // An empty card pack offers a dialog whose confirm action opens
                        // AddUndersignCardLimitActivity.
                        if (cardPackList.isEmpty()) {
                            DialogUtils.showAddCardLimitDialog(activity, object : AddCardLimitDialog.ActionDialogListener {
                                override fun onClick() {
                                    openActivity(AddUndersignCardLimitActivity::class.java)
                                }
                            })
                        }
                        // Within this class, checkMerchantExpired is reached only here, inside the
                        // throttled branch, so the expiry prompt shares the card-pack timing.
                        checkMerchantExpired()
                    }
                }
            }
        ))
    }

    // Asks the server for certificate-expiry data and prompts for an update. Only the first list
    // entry is examined, and an empty list shows nothing. An auditOperation of "0" or "2"
    // suppresses the prompt. Otherwise remainingDays chooses the message: 15 gives the "expires in
    // 15 days" wording, while 0 or -3 gives the "already expired" wording. Confirming with "立即更新"
    // opens UpdateExpirseInfoAct.
    fun checkMerchantExpired() {
        addDisposable(NetWorks.merchantExpired(
            HashMap<String, Any?>(),
            object : CommDataObserver<ExpirseInfo>(activity, false) {
                override fun onSuccess(list: List<ExpirseInfo>) {
                    super.onSuccess(list)
                    if (list.isEmpty()) {
                        return
                    }
                    // A null auditOperation does not suppress the prompt; only the two listed
                    // values do.
                    if (list[0].auditOperation != null && (list[0].auditOperation == "0" || list[0].auditOperation == "2")) {
                        return
                    }
                    // The remainingDays value is embedded directly in the message text when it is
                    // positive.
                    val desc: String = if (list[0].remainingDays.toInt() > 0) {
                        "尊敬的客户，您留存在我司的身份证件将于" + list[0].remainingDays + "天后过期，请尽快办理证件及" +
                                "信息更新。按照有关法规要求，如证件过期未及时更新，您的交易将" + "受到影响，感谢配合！"
                    } else {
                        "尊敬的客户，您留存在我司的身份证件已过期，请尽快办理证件及" +
                                "信息更新。按照有关法规要求，如证件过期未及时更新，您的交易将" + "受到影响，感谢配合！"
                    }
                    DialogUtils.showConfirmDialog(
                        activity,
                        "温馨提示", desc, "取消", "立即更新",
                        object : ConfirmDialog.ActionDialogListener {
                            override fun onClick() {
                                openActivity(UpdateExpirseInfoAct::class.java)
                            }
                        }
                    )
                }

            }
        ))

    }

    // All view setup happens in onActivityCreated instead.
    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_page
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //月度统计标题
        count.text = StringUtils.getDataTime("yyyy年MM月").plus("额度用况")
        //下拉刷新的刷新颜色
        swipe_container.setColorSchemeColors(Color.RED, Color.RED)
        // A pull gesture calls onRefresh, which reloads only the limit figures.
        swipe_container.setOnRefreshListener(this)
        // Both the pull distance and the spinner's end offset are 200 px. With scale false, the
        // spinner keeps its normal size.
        swipe_container.setDistanceToTriggerSync(200)
        swipe_container.setProgressViewEndTarget(false, 200)

        // Adverts and merchant information load once per activity creation. Limits are not
        // requested here because onResume, which follows, loads them.
        loadAdverts()
        loadMerchantInformation()
        //服务费
        home_servicefee.setOnClickListener(ServiceFeeClickListener(home_servicefee, 2000L))
        //月度统计详情
        detail.setOnClickListener(DetailClickListener(detail, 2000L))
        //订单
        home_order.setOnClickListener(OrderClickListener(home_order, 2000L))

        //首页块点收款码
        home_qrcodepay.setOnClickListener(QrCodePayClickListener(home_qrcodepay, 2000L))
        // Each listener receives its own view as the key for its last-click time and uses a 2000
        // ms window.
        home_freeze.setOnClickListener(FreezeClickListener(home_freeze, 2000L))
        home_channel_auth.setOnClickListener(ChannelAuthClickListener(home_channel_auth, 2000L))
        home_signmpos.setOnClickListener(SignMposClickListener(home_signmpos, 2000L))
    }

    // Pull-to-refresh and resume reach only the limit request; adverts and merchant information
    // are not fetched again.
    private fun refreshData() {
        loadMerchantLimit()
    }
    //商户的信息
    private fun loadMerchantInformation() {
        addDisposable(NetWorks.Information(
            null,
            object : CommDataObserver<MerchantInformation>(activity, false) {
                override fun onSuccess(information: MerchantInformation) {
                    // Stored before checkMerchantGrade runs, because that method reads the value
                    // back from AppConfig rather than from this parameter.
                    AppConfig.merchantInformation = information
                    // When both isRegisteredUser and isInitialPwd are "1", the user is sent to
                    // ModifyPasswordActivity with isInitialPwd=true, and the grade and card-pack
                    // checks are skipped for this response.
                    if ("1" == information.isRegisteredUser && "1" == information.isInitialPwd) {
                        startActivity(
                            Intent(activity, ModifyPasswordActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("isInitialPwd", true)
                        )
                    } else {
                        checkMerchantGrade()
                    }
                    //每次attach后只提示一次
                    if (isRefreshEnabled()) {
                        // Cleared before testing the conditions, so later responses in the same
                        // attach skip this block even when no dialog was shown this time.
                        setRefreshEnabled(false)
                        // The supplement prompt needs grade level "3", microAddOpenStatus "1", and
                        // a microAddFlag of "0" or "3".
                        if("3" == information.gradeMerchLevel
                            && "1" == information.microAddOpenStatus
                            && ("0"==information.microAddFlag
                                    || "3"==information.microAddFlag)){
                            DialogUtils.showConfirmDialog(activity, "温馨提示",
                                "为了不影响后续交易，请及时补充商户资质图片信息~", "取消", "立即补充"
                                , object : ConfirmDialog.ActionDialogListener{
                                    override fun onClick() {
                                        openActivity(SupplementCredentialAct::class.java)
                                    }
                                })
                        }
                    }
                }
            })
        )
    }

    // Continues to the card-pack check only when stored merchant information exists and its
    // gradeMerchLevel is exactly "3". A null or empty level stops here.
    private fun checkMerchantGrade(){
        //检查商户等级
        val merchInfo = AppConfig.merchantInformation
        if(merchInfo == null) return
        if(StringUtils.isEmpty(merchInfo.gradeMerchLevel))return
        if(AppConfig.merchantInformation?.gradeMerchLevel != "3")return
        checkBankCardPack()
    }

    // Fetches all limit and usage totals with queryType "all" and fills four rows: monthly card,
    // daily card, monthly QR code and daily QR code. Each row shows the used amount prefixed with
    // "￥", the limit as formatted by BankIconUtil, and a percentage bar.
    private fun loadMerchantLimit() {
        val map: MutableMap<String, Any> = HashMap()
        map["queryType"] = "all"
        addDisposable(NetWorks.merchLimitAndTransSum(
            map,
            object : CommDataObserver<MerchantLimitBean>(activity, false) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(limitBean: MerchantLimitBean) {
                    //刷卡月度额度
                    tv_month_use_trans.text = "￥" +
                            StringUtils.formatAmount(limitBean.mPosAmount)
                    tv_month_has_trans.text = BankIconUtil.formatLimit(limitBean.mPosLimit)
                    // Progress is used divided by limit times 100, truncated to an integer. For
                    // example, 2500 used of 10000 gives 25.
                    month_trans_progress.progress = (limitBean.mPosAmount!!.toFloat() / limitBean.mPosLimit!!.toFloat() * 100).toInt()

                    //刷卡当日额度
                    tv_day_use_trans.text = "￥" +
                            StringUtils.formatAmount(limitBean.posAmount)
                    tv_day_has_trans.text = BankIconUtil.formatLimit(limitBean.dPosLimit)
                    // The daily card bar pairs posAmount with dPosLimit, while the monthly bar
                    // above pairs mPosAmount with mPosLimit.
                    day_trans_progress.progress = (limitBean.posAmount!!.toFloat() / limitBean.dPosLimit!!.toFloat() * 100).toInt()

                    //扫码月额度
                    tv_month_use_code.text = "￥" +
                            StringUtils.formatAmount(limitBean.mCodeAmount)

                    tv_month_has_code.text = BankIconUtil.formatLimit(limitBean.mQrcodeLimit)
                    // The QR rows pair the code amounts with the qrcode limits, in the same way as
                    // the card rows.
                    month_code_progress.progress = (limitBean.mCodeAmount!!.toFloat() / limitBean.mQrcodeLimit!!.toFloat() * 100).toInt()

                    //扫码日额度
                    tv_day_use_code.text = "￥" +
                            StringUtils.formatAmount(limitBean.codeAmount)
                    tv_day_has_code.text = BankIconUtil.formatLimit(limitBean.dQrcodeLimit)
                    day_code_progress.progress = (limitBean.codeAmount!!.toFloat() / limitBean.dQrcodeLimit!!.toFloat() * 100).toInt()
                }

                // The spinner is stopped in both onComplete and onError, so a refresh ends whether
                // the request succeeds or fails.
                override fun onComplete() {
                    super.onComplete()
                    setRefreshing(false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    setRefreshing(false)
                }
            })
        )
    }

    fun setRefreshing(refreshing: Boolean) {
        // Guards against a response that arrives when the synthetic view lookup returns null
        // because the view is gone.
        if (swipe_container != null) {
            swipe_container.isRefreshing = refreshing
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Passes orderType as an extra. The detail tile sends "0", while the order tile opens
    // TransRecordActivity without any extra.
    private fun openTransRecord(orderType: String){
        val intent = Intent(activity, TransRecordActivity::class.java)
        intent.putExtra("orderType",orderType)
        startActivity(intent)
    }

    fun isRefreshEnabled(): Boolean {
        return refreshEnabled
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    // Called by the swipe container once the pull passes the 200 px trigger distance.
    override fun onRefresh() {
        refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the limits every time the fragment resumes, including on return from screens
        // opened here.
        refreshData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtils.log("onAttach")
        // Re-arms the one-time supplement-credentials prompt for this attach.
        setRefreshEnabled(true)
    }

    //服务费
    inner class ServiceFeeClickListener(private val view: View, private val interval: Long): View.OnClickListener{
        /**
         * Debounce: the tap acts only if more than interval ms have passed since the time
         * ClickUtils holds for this view. For example, with 2000 ms, taps at t=0 and t=1500 give
         * one action, and a tap at t=2500 acts again. Checkable views always pass, and the stored
         * time updates only on accepted taps.
         */
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                openActivity(ServiceFeeActivity::class.java)
            }

        }

    }
    //月度统计详情
    inner class DetailClickListener(private val view: View, private val interval: Long): View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                // Opens the transaction records with orderType "0".
                openTransRecord("0")
            }

        }

    }
    //首页立即查看订单
    inner class  OrderClickListener(private val view: View, private val interval: Long) : View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                openActivity(TransRecordActivity::class.java)
            }

        }

    }
    //首页块点收款码
    inner class QrCodePayClickListener(private val view: View, private val interval: Long): View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                // The QR tile does not open a screen directly; it first asks the server whether
                // UnionPay scanning is enabled.
                queryUnionScanPay()
            }
        }
    }
    //首页冻结管理
    inner class FreezeClickListener(private val view: View, private val interval: Long) : View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                openActivity(FreezeRecordActivity::class.java)
            }
        }
    }
    //首页渠道商授权
    inner class ChannelAuthClickListener(private val view: View, private val interval: Long): View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
                openActivity(ChannelAuthListActivity::class.java)
            }
        }
    }
    //首页签约mPos
    class SignMposClickListener(private val view: View, private val interval: Long): View.OnClickListener{
        /**
         * Declared as a nested class rather than inner, so it cannot reach the fragment. An
         * accepted tap only records the click time.
         */
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getClickTime(view)
            if (currentClickTime - lastClickTime > interval || view is Checkable) {
                ClickUtils.setClickTime(view, currentClickTime)
            }
        }

    }
    //查询银联扫码状态
    fun queryUnionScanPay(){
        // A unionPayStatus of "1" goes straight to ReceivablesInputMoneyActivity. Any other value
        // shows a dialog whose confirm action calls openUnionScanPay.
        addDisposable(NetWorks.QueryAppUnionScanPay(null, object : CommDataObserver<PayStatusBean>(activity) {
            override fun onSuccess(payStatusBean: PayStatusBean) {
                if (payStatusBean.unionPayStatus == "1") {  //开通
                    startActivity(Intent(activity, ReceivablesInputMoneyActivity::class.java))
                } else { //未开通
                    DialogUtils.showOpenUnionPayDialog(activity, object : OpenUnionPayDialog.ActionDialogListener {
                        override fun onClick() {
                            openUnionScanPay()
                        }
                    })
                }
            }
        }))

    }
    //开通银联扫码状态
    private fun openUnionScanPay(){
        // On success, it proceeds to the amount-entry screen without querying the status again.
        addDisposable(NetWorks.OpenAppUnionScanPay(null, object : CommDataObserver<CommonData>(activity) {
            override fun onSuccess(commonData: CommonData) {
                startActivity(Intent(activity, ReceivablesInputMoneyActivity::class.java))
            }
        }))
    }

    //点击广告图
    class BannerPageClickListener: MZBannerView.OnPageClickListener {
        override fun onPageClick(view: View?, advert: Advert?) {
        }
    }
}
