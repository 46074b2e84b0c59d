/*
 * Lets an enterprise merchant change its settlement account, choosing between an account type
 * tagged "G" (the open radio button, with a bank-issued license photo) and one tagged "S" (the
 * self radio button, with a legal or donor sub-choice and a bank card photo). On start it loads
 * merchant information, which preselects the radio buttons and fills the name fields, and the
 * radio listeners then show or hide view groups and clear stale input. Location and bank branch
 * come back from picker activities through onActivityResult under request code 101. Camera photos
 * are uploaded and their results are kept in the shared ImageContainer under key "4" (bank card)
 * or "11" (license). Pressing next runs checkForm, fetches a token, copies the view values into
 * the EnterPriseNet object and submits it, finishing the activity on success.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.code.youpos.R
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.SubBank
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.mine.SelectedAreaActivity
import com.code.youpos.ui.activity.mine.SelectedBankActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToastUtil
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.TokenManager
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.google.gson.Gson

/**
 * Holds the whole form state in the activity itself, and the nested click listener classes reach
 * back into it through their ctx or context reference to change imageType, open the camera or
 * start pickers.
 */
class ChangeEnterPriseSettleAct : BaseActivity() {
    /**
     * Built lazily, so the checker is created on the first permission request or result rather
     * than at construction time.
     */
    private val checker by lazy {
        PermissionsChecker(this)
    }
    /**
     * Fixed file name under AppConstants.picDir that the camera fallback path reads back in
     * handleCameraResult, and whose directory onDestroy empties.
     */
    private val photoFileName = "youposprocard_pic.jpg"
    /**
     * Records which photo is being taken before the camera starts: 1 for the bank card, 10 for the
     * license. The camera result does not carry it, so onActivityResult reads it back from here,
     * and 0 matches no upload branch.
     */
    private var imageType = 0
    /**
     * Province and city returned by the area picker. Both must have a non-empty cityName before
     * either bank picker may open, and both are passed to that picker as extras.
     */
    private var selectedProvince: Area? = null
    private var selectedCity: Area? = null
    /**
     * Assigned at the top of onCreate before any listener can touch it, then filled piece by piece
     * by the radio listeners, onActivityResult and submitSettlement.
     */
    private lateinit var intoNet: EnterPriseNet
    /**
     * These three names are cached from the merchant information response so the radio listeners
     * can refill the read-only name fields whenever the account type or the legal/donor choice
     * changes.
     */
    private var accountName: String? = ""
    private var legalName: String? = ""
    private var merchName: String? = ""

    /**
     * Teardown happens before super so the shared image list and the photo files do not leak into
     * the next screen that uses ImageContainer or picDir.
     */
    override fun onDestroy() {
        ImageContainer.clear()
        AppUtils.clearDirectory(AppConstants.picDir)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_change_enterprise_settle)
        // Created before loadMerchantInformation and before any listener is registered, because
        // the listeners and the response handler write into it.
        intoNet = EnterPriseNet()
        // Permissions are requested at once, while merchant information loads in the background.
        // The response arrives later, after the radio listeners below are registered, so its
        // checks trigger those listeners.
        requestPermissionsIfNeeded()
        loadMerchantInformation()
        findViewById<TopView>(R.id.top_view).setOnclick {
            finish()
        }
        // Switching the account type wipes everything typed for the previous type through
        // resetFields(true), including all stored images, and toggles which view groups are
        // visible.
        findViewById<RadioGroup>(R.id.rgCountType).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // The G account always uses the merchant name from the cached merchName, shown in
                // a TextView rather than an editable field.
                com.code.ldposyou.R.id.open -> {
                    resetFields(true)
                    this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBankOpen).apply {
                        findViewById<TextView>(R.id.name_open).text = this@ChangeEnterPriseSettleAct.merchName
                    }
                    intoNet.accountType = "G"
                    findViewById<Group>(R.id.openlicenseGroup).visibility = View.VISIBLE
                    findViewById<Group>(R.id.countInfoGroup).visibility = View.GONE
                    findViewById<Group>(R.id.dornorInfoGroup).visibility = View.GONE
                }
                // The donor group is shown only when the stored merchant settleType is "0".
                // Because loadMerchantInformation stores AppConfig.merchantInformation before it
                // checks any radio button, this read sees the fresh value.
                com.code.ldposyou.R.id.self -> {
                    resetFields(true)
                    this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                        findViewById<EditText>(R.id.name).setText(this@ChangeEnterPriseSettleAct.legalName)
                    }
                    if (AppConfig.merchantInformation.settleType!="0") {
                        findViewById<Group>(R.id.dornorInfoGroup).visibility = View.GONE
                    }else{
                        findViewById<Group>(R.id.dornorInfoGroup).visibility = View.VISIBLE
                    }
                    intoNet.accountType = "S"
                    findViewById<Group>(R.id.openlicenseGroup).visibility = View.GONE
                    findViewById<Group>(R.id.countInfoGroup).visibility = View.VISIBLE
                    // If legal was not already checked, checking it fires the rgCountInfo
                    // listener, which clears the bank block again and sets legalSettlement to "1".
                    // If it was already checked, that listener does not run.
                    findViewById<RadioButton>(R.id.legal).isChecked = true
                }
            }
        }
        // Each click handler below is an OnClickDelayListener given the view and a delay of 2000L,
        // and each subclass does its work in delayClick.
        findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.bank_name).apply {
            setOnClickListener(BankNameClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        findViewById<View>(R.id.blockBankOpen).findViewById<TextView>(R.id.bank_nameopen).apply {
            setOnClickListener(OpenBankNameClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        findViewById<View>(R.id.blockBankOpen).findViewById<TextView>(R.id.area_name_open).apply {
            setOnClickListener(OpenAreaClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.area_name).apply {
            setOnClickListener(AreaClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        // The account holder name is never typed by the user. It is always filled from the cached
        // merchant names.
        findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.name).apply {
            isEnabled = false
        }
        // The legal/donor switch keeps the license image but drops the bank card image ("4"). It
        // then swaps the name field between legalName and accountName and sets legalSettlement to
        // "1" or "0".
        findViewById<RadioGroup>(R.id.rgCountInfo).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                com.code.ldposyou.R.id.legal -> {
                    resetFields(false)
                    this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                        findViewById<EditText>(R.id.name).setText(this@ChangeEnterPriseSettleAct.legalName)
                    }
                    intoNet.legalSettlement = "1"
                }
                com.code.ldposyou.R.id.donor -> {
                    resetFields(false)
                    this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                        findViewById<EditText>(R.id.name).setText(this@ChangeEnterPriseSettleAct.accountName)
                    }
                    intoNet.legalSettlement = "0"
                }
            }
        }
        findViewById<ImageView>(R.id.ivbank).apply {
            setOnClickListener(BankCardClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        findViewById<ImageView>(R.id.openLicense).apply {
            setOnClickListener(OpenLicenseClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
        // Next runs validation first and fetches a token only when checkForm returns true.
        findViewById<Button>(R.id.next).apply {
            setOnClickListener(NextClick(this, 2000L, this@ChangeEnterPriseSettleAct))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only RESULT_ASK_AGAIN causes another permission request. Every other value just falls
        // through to the superclass.
        when (checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            PermissionsChecker.RESULT_ASK_AGAIN -> {
                requestPermissionsIfNeeded()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun requestPermissionsIfNeeded() {
        // Runtime permissions exist only from API 23 (M). On older devices nothing is requested,
        // and 120 is the request code sent to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checker.lacksPermissions(*checker.permissions)) {
                requestPermissions(checker.permissions, 120)
            }
        }
    }


    /**
     * With open true, everything is cleared: the whole ImageContainer, the G-account fields and
     * the license preview. With false, only the bank card image "4" is dropped. In both cases the
     * S-account card number, phone, bank name, area and card preview are reset.
     */
    fun resetFields(open: Boolean) {

        if (open) {
            ImageContainer.clear()
            this.findViewById<View>(R.id.blockBankOpen).apply {
                findViewById<EditText>(R.id.bankno_open).setText("")
                findViewById<TextView>(R.id.bank_nameopen).text = ""
                findViewById<TextView>(R.id.area_name_open).text = ""
            }
            this.findViewById<ImageView>(R.id.openLicense).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_bankcad)
        }else{
            ImageContainer.remove("4")

        }
        // The preview images are reset to the placeholder so the screen matches the emptied
        // ImageContainer, which is what checkForm actually tests.
        this.findViewById<ImageView>(R.id.ivbank).setImageResource(com.code.ldposyou.R.mipmap.icon_auth_bankcad)
        this.findViewById<View>(R.id.blockBank).apply {
            findViewById<EditText>(R.id.jiesuanka).setText("")
            findViewById<EditText>(R.id.phone_nu).setText("")
            findViewById<TextView>(R.id.bank_name).text = ""
            findViewById<TextView>(R.id.area_name).text = ""
        }
    }

    /**
     * Sets imageType before opening the camera so the later result is routed to bank card
     * recognition (type 1).
     */
    class BankCardClick(private val view: View, delay: Long, val ctx: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            ctx.imageType = 1
            ctx.openCamera()
        }
    }

    /**
     * A branch can only be chosen after a location. The selected province and city are handed to
     * the picker through startSelectActivity type 1.
     */
    class OpenBankNameClick(private val view: View, delay: Long, val ctx: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            if (ctx.selectedCity?.cityName.isNullOrEmpty() || ctx.selectedProvince?.cityName.isNullOrEmpty()) {
                ToastUtil.show(ctx, "请选择开户行所在地")
                return
            }
            ctx.startSelectActivity(SelectedBankActivity::class.java, 1)
        }
    }

    /**
     * Type 3 starts the province picker with no extras. The "type" extra it returns decides how
     * onActivityResult reads it.
     */
    class OpenAreaClick(private val view: View, delay: Long, val ctx: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            ctx.startSelectActivity(SelectedAreaActivity::class.java, 3)
        }
    }

    /**
     * Same as OpenAreaClick. Both area fields share one selectedProvince/selectedCity pair, and a
     * result updates both blocks.
     */
    class AreaClick(private val view: View, delay: Long, val ctx: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            ctx.startSelectActivity(SelectedAreaActivity::class.java, 3)
        }
    }

    /**
     * Same guard and picker as OpenBankNameClick. The chosen branch is written into both bank-name
     * fields.
     */
    class BankNameClick(private val view: View, delay: Long, val ctx: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            if (ctx.selectedCity?.cityName.isNullOrEmpty() || ctx.selectedProvince?.cityName.isNullOrEmpty()) {
                ToastUtil.show(ctx, "请选择开户行所在地")
                return
            }
            ctx.startSelectActivity(SelectedBankActivity::class.java, 1)
        }
    }

    class NextClick(private val view: View, delay: Long, val context: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            // checkForm has already shown a toast on failure, so this just stops.
            if (!context.checkForm()) {
                return
            }
            context.fetchTokenAndSubmit()
        }
    }

    // Fetches a fresh token for the settlement change, then submits the form
    private fun fetchTokenAndSubmit() {
        // Token code "57" is passed to TokenManager. Only onSuccess is overridden, so if no token
        // arrives, nothing is submitted.
        TokenManager.getInstance().getToken(this, "57", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                // Unchecked cast: the callback is expected to deliver a Token here.
                data as Token
                intoNet.token = data.token
                submitSettlement()
            }
        })
    }

    /**
     * Every picker uses request code 101. Only type 1 (the bank branch picker) gets the current
     * province and city as serialized extras, which may be null if no area was chosen yet.
     */
    private fun startSelectActivity(activity: Class<*>, type: Int) {
        val intent = Intent(this, activity)
        if (type == 1) {
            val extras = Bundle()
            extras.putSerializable("merchantCityBank", this.selectedCity)
            extras.putSerializable("merchantProvinceBank", this.selectedProvince)
            intent.putExtras(extras)
        }
        this.startActivityForResult(intent, 101)
    }

    /**
     * Walks the view tree recursively and clears focus from every EditText, so no text field keeps
     * focus while the camera is opened.
     */
    private fun clearAllFocus(group: ViewGroup) {
        val count = group.childCount
        for (i in 0..count) {
            val child = group.getChildAt(i)
            when (child) {
                is ViewGroup -> {
                    clearAllFocus(child)
                }
                is EditText -> {
                    child.clearFocus()
                }
            }
        }
    }

    /**
     * imageType 10 routes the returned photo to uploadOpenLicense.
     */
    class OpenLicenseClick(private val view: View, delay: Long, val context: ChangeEnterPriseSettleAct) : OnClickDelayListener(view, delay) {
        override fun delayClick(v: View?) {
            context.imageType = 10
            context.openCamera()
        }
    }

    /**
     * Focus is cleared first. Any exception from ToolUtil.takePhoto is reported as a camera
     * permission toast instead of crashing.
     */
    private fun openCamera() {
        this@ChangeEnterPriseSettleAct.clearAllFocus(this@ChangeEnterPriseSettleAct.findViewById<ConstraintLayout>(R.id.constrain))
        try {
            ToolUtil.takePhoto(this, imageType, photoFileName)
        } catch (e: Exception) {
            this@ChangeEnterPriseSettleAct.showToast("请设置访问相机的权限！")
        }
    }

    /**
     * Only RESULT_OK is handled, and a cancelled picker or camera leaves the form unchanged.
     * Request code 101 is a picker result. Any other code is treated as a camera result and uses
     * the imageType saved before the camera was opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    101 -> {
                        val extras = data!!.extras
                        // A "type" extra of "1" means an area result. The area text is province
                        // name followed by city name, e.g. "A" and "B" become "AB", and the same
                        // text goes into both blocks.
                        if (extras?.getString("type") == "1") {
                            selectedProvince = extras?.getSerializable("selectedProvince") as Area?
                            selectedCity = extras?.getSerializable("selectedCity") as Area?
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                                findViewById<TextView>(R.id.area_name).text = selectedProvince?.cityName + selectedCity?.cityName
                            }
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBankOpen).apply {
                                findViewById<TextView>(R.id.area_name_open).text = selectedProvince?.cityName + selectedCity?.cityName
                            }
                            // Any chosen branch is cleared because it belonged to the previous
                            // location, and checkForm then forces a new branch choice.
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                                findViewById<TextView>(R.id.bank_name).text = ""
                            }
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBankOpen).apply {
                                findViewById<TextView>(R.id.bank_nameopen).text = ""
                            }
                            // Both codes and names are stored on the request object now, so
                            // submitSettlement only has to read the typed fields.
                            intoNet.bankProvince = selectedProvince?.cityCode
                            intoNet.bankProvinceName = selectedProvince?.cityName
                            intoNet.bankCity = selectedCity?.cityCode
                            intoNet.bankCityName = selectedCity?.cityName
                        } else if (extras?.getString("type") == "2") {
                            val selectedSubBank = extras?.get("selectedSubBank") as SubBank
                            val selectedBankType = extras?.get("selectedBankType") as BankType
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                                findViewById<TextView>(R.id.bank_name).text = selectedSubBank.bankName
                            }
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBankOpen).apply {
                                findViewById<TextView>(R.id.bank_nameopen).text = selectedSubBank.bankName
                            }
                            intoNet.typeCode = selectedBankType.typeCode
                            intoNet.typeName = selectedBankType.typeName
                            intoNet.bankCode = selectedSubBank.bankCode
                            intoNet.bankName = selectedSubBank.bankName
                        }
                    }
                    else -> {
                        // The camera result depends on the imageType field, so a second photo
                        // request started before this one returns would overwrite it.
                        this@ChangeEnterPriseSettleAct.handleCameraResult(data, imageType)
                    }
                }
            }
        }
    }

    /**
     * Some camera results carry a small bitmap in the "data" extra. When there is none, the full
     * photo is read back from the file that ToolUtil.takePhoto was given.
     */
    private fun handleCameraResult(data: Intent?, type: Int) {
        if (data?.extras?.get("data") != null) {
            uploadBitmap(type, data.extras?.get("data") as Bitmap)
        } else {
            uploadBitmap(type, Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName))
        }
    }

    /**
     * The bitmap is Base64-encoded through Base64Image and line breaks are stripped so the string
     * can be sent as a single value. An empty result is never uploaded, and any type other than 1
     * or 10 is ignored.
     */
    private fun uploadBitmap(type: Int, thumbnail: Bitmap) {
        val imageData = Base64Image.smallBitmapToString(thumbnail).replace("\n", "")
        when (type) {
            10 -> {
                if (!StringUtils.isEmpty(imageData)) {
                    this.uploadOpenLicense(imageData)
                }
                return
            }
            1 -> {
                if (!StringUtils.isEmpty(imageData)) {
                    this.recognizeBankCard(imageData)
                }
                return
            }
        }
    }

    /**
     * Gets a token with code "65", sends the photo for bank card recognition, then fills the card
     * number and records the image as "4" with the returned fileId.
     */
    private fun recognizeBankCard(imageData: String) {
        TokenManager.getInstance().getToken(this, "65", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val token = data as Token

                val params = HashMap<String, Any>()
                params["photo"] = imageData
                params["token"] = token.token
                params["fileExtension"] = "jpg"
                this@ChangeEnterPriseSettleAct.addDisposable(NetWorks.ocrBankCardUpload(params, object : CommDataObserver<BankCardInfo>(this@ChangeEnterPriseSettleAct) {
                    override fun onSuccess(data: BankCardInfo?) {
                        this@ChangeEnterPriseSettleAct.showToast("识别成功")
                        data?.let {
                            findViewById<View>(R.id.blockBank).apply {
                                findViewById<EditText>(R.id.jiesuanka).setText(
                                    if (StringUtils.isEmpty(data.cardNo)) {
                                        findViewById<EditText>(R.id.jiesuanka).text.toString()
                                    } else {
                                        data.cardNo
                                    }
                                )
                                // Focus moves to the phone field, the next required input in
                                // checkForm after the card number.
                                findViewById<EditText>(R.id.phone_nu).requestFocus()
                            }
                            // Only this successful result makes ImageContainer.exist("4") true,
                            // which the S-account branch of checkForm needs. A null response shows
                            // the toast but stores nothing.
                            ImageContainer.add(IntoNetImage("4", imageData, data.fileId))
                            this@ChangeEnterPriseSettleAct.findViewById<ImageView>(R.id.ivbank).setImageBitmap(Base64Image.base64ToBitmap(imageData))
                        }

                    }

                }))
            }
        })
    }

    /**
     * Gets a token with code "68" and uploads the license photo as fileData. The returned id is
     * stored under key "11", which the G-account branch of checkForm needs.
     */
    private fun uploadOpenLicense(imageData: String) {
        TokenManager.getInstance().getToken(this, "68", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                data as Token

                this@ChangeEnterPriseSettleAct.addDisposable(NetWorks.fileUpload(hashMapOf<String, Any>("fileExtension" to "jpg", "token" to data.token, "fileData" to imageData),
                        object : CommDataObserver<IdCardInfo>(this@ChangeEnterPriseSettleAct) {
                            override fun onSuccess(data: IdCardInfo?) {
                                data?.let { data ->
                                    this@ChangeEnterPriseSettleAct.showToast("上传成功")
                                    ImageContainer.add(IntoNetImage("11", imageData, data.id))
                                    this@ChangeEnterPriseSettleAct.findViewById<ImageView>(R.id.openLicense).setImageBitmap(Base64Image.base64ToBitmap(imageData))
                                }
                            }
                        }))
            }
        })
    }

    /**
     * Returns true when there is no message to show. Checks run top to bottom and only the first
     * failure is reported. The G branch needs card number, area, branch and the "11" image. The S
     * branch also needs the phone and the "4" image. If neither radio is checked, the form passes.
     */
    private fun checkForm(): Boolean {
        val msg: String = when {
            findViewById<RadioButton>(R.id.open).isChecked -> when {
                findViewById<View>(R.id.blockBankOpen).findViewById<EditText>(R.id.bankno_open).text.toString().isBlank() -> {
                    "请输入结算账号"
                }
                findViewById<View>(R.id.blockBankOpen).findViewById<TextView>(R.id.area_name_open).text.toString().isBlank() -> {
                    "请选择开户行所在地"
                }
                findViewById<View>(R.id.blockBankOpen).findViewById<TextView>(R.id.bank_nameopen).text.toString().isBlank() -> {
                    "请选择开户行支行"
                }
                else -> when {
                    !ImageContainer.exist("11") -> {
                        "请拍摄开户许可证照片"
                    }
                    else -> {
                        ""
                    }
                }
            }

            findViewById<RadioButton>(R.id.self).isChecked -> when {
                findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.jiesuanka).text.toString().isBlank() -> {
                    "请输入结算账号"
                }
                findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.area_name).text.toString().isBlank() -> {
                    "请选择开户行所在地"
                }
                findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.bank_name).text.toString().isBlank() -> {
                    "请选择开户行支行"
                }
                findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.phone_nu).text.isBlank() -> {
                    "请输入银行预留手机号"
                }
                else -> when {
                    !ImageContainer.exist("4") -> {
                        "请上传银行卡照片"
                    }
                    else -> ""
                }
            }
            else -> ""
        }
        if (msg.isNotBlank()) {
            ToastUtil.show(this, msg)
            return false
        }
        return true
    }

    fun loadMerchantInformation() {
        this.addDisposable(NetWorks.Information(null, object : CommDataObserver<MerchantInformation>(this@ChangeEnterPriseSettleAct, false) {
            override fun onSuccess(data: MerchantInformation?) {
                // Stored globally before any radio is checked, because the self listener reads
                // AppConfig.merchantInformation.settleType while these checks run.
                AppConfig.merchantInformation = data
                // The cached names are set before the radio changes below, so the listeners they
                // fire fill the name fields with the new values.
                data?.let{ data->
                    this@ChangeEnterPriseSettleAct.merchName = data.merchName
                    this@ChangeEnterPriseSettleAct.legalName = data.legalName
                    this@ChangeEnterPriseSettleAct.accountName = data.accountName
                    // "0" selects self with donor and shows the donor group, "1" selects self with
                    // legal, and "2" selects the open account. Any other value leaves the layout's
                    // default choice.
                    when (data.settleType) {
                        "0" -> {
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.open).isChecked=false
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.self).isChecked=true
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.openlicenseGroup).visibility = View.GONE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.countInfoGroup).visibility = View.VISIBLE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.dornorInfoGroup).visibility = View.VISIBLE
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.legal).isChecked=false
                            // Checked after self, so it overrides the legal choice that the self
                            // listener may have just made. The donor listener then sets
                            // legalSettlement to "0" and the account name.
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.donor).isChecked=true
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                                findViewById<EditText>(R.id.name).setText(data.accountName)
                            }
                        }
                        "1" -> {
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.open).isChecked=false
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.self).isChecked=true
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.openlicenseGroup).visibility = View.GONE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.countInfoGroup).visibility = View.VISIBLE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.dornorInfoGroup).visibility = View.GONE
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.legal).isChecked=true
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.donor).isChecked=false
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBank).apply {
                                findViewById<EditText>(R.id.name).setText(data.legalName)
                            }
                        }
                        "2" -> {
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.open).isChecked=true
                            this@ChangeEnterPriseSettleAct.findViewById<RadioButton>(R.id.self).isChecked=false
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.openlicenseGroup).visibility = View.VISIBLE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.countInfoGroup).visibility = View.GONE
                            this@ChangeEnterPriseSettleAct.findViewById<Group>(R.id.dornorInfoGroup).visibility = View.GONE
                            this@ChangeEnterPriseSettleAct.findViewById<View>(R.id.blockBankOpen).apply {
                                findViewById<TextView>(R.id.name_open).setText(data.merchName)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }))
    }

    /**
     * The final values are read from the views again rather than trusted from the listeners.
     * accountType and legalSettlement are reset to match the checked radios, and a G account sends
     * an empty legalSettlement.
     */
    private fun submitSettlement() {
        // Takes every image currently in ImageContainer. resetFields decides which images remain
        // for the chosen account type.
        intoNet.imageList= ImageContainer.list
        when {
            findViewById<RadioButton>(R.id.open).isChecked -> {
                intoNet.accountType="G"
                intoNet.legalSettlement=""
                findViewById<View>(R.id.blockBankOpen).apply {
                    intoNet.accountName=findViewById<TextView>(R.id.name_open).text.toString()
                    intoNet.accountCardNo=findViewById<EditText>(R.id.bankno_open).text.toString()
                }
            }
            else -> {
                intoNet.accountType="S"
                when {
                    findViewById<RadioButton>(R.id.legal).isChecked-> {
                        intoNet.legalSettlement="1"
                    }
                    findViewById<RadioButton>(R.id.donor).isChecked-> {
                        intoNet.legalSettlement="0"
                    }
                }
                findViewById<View>(R.id.blockBank).apply {
                    intoNet.accountName=findViewById<EditText>(R.id.name).text.toString()
                    intoNet.accountCardNo=findViewById<EditText>(R.id.jiesuanka).text.toString()
                    intoNet.accountMobile=findViewById<EditText>(R.id.phone_nu).text.toString()
                }
            }
        }
        // The request object is converted to a map by serializing it to JSON and parsing it back,
        // because the upload call takes a map of field names to values.
        val gson= Gson()
        val params = gson.fromJson(gson.toJson(this.intoNet), HashMap<String, Any>()::class.java)

        this.addDisposable(NetWorks.EditCompanySettlementCard(params, object : CommDataObserver<CommonData>(this@ChangeEnterPriseSettleAct) {
            override fun onSuccess(data: CommonData?) {
                // The shared images are cleared only on success. On failure the form and its
                // uploaded images stay so the user can retry.
                ImageContainer.clear()
                finish()
            }

        }))
    }
}
