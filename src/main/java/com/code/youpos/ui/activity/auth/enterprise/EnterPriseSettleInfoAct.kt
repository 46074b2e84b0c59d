/*
 * Drives the settlement step of enterprise onboarding. The user picks corporate (G) or private (S)
 * settlement, and for private settlement either the legal person or an authorized settler, then
 * fills in account, bank, area and photo fields. Choices and typed values are gathered into the
 * shared EnterPriseNet object intoNet, while photos live in the global ImageContainer under keys
 * "4", "23" and "24". Photos flow camera → handlePickedImage → handleBitmapResult → an OCR upload
 * whose observer fills the form, and picker results come back through onActivityResult. Submitting
 * fetches a token, copies the form into intoNet, posts it and opens EnterPriseRealFaceAct; in edit
 * mode getMerchAudInfo replaces intoNet with the server record and redraws the form.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.code.ldposyou.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.SubBank
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.Base64Image
import com.code.youpos.util.AppConfig
import com.code.youpos.util.DatePickerHelper
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.AppUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToastUtil
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_enterprise_settleinfo.*

/**
 * 企业进件
 * 结算信息填写
 */
class EnterPriseSettleInfoAct : BaseActivity() {
    // Merchant and legal-person names prefill the corporate account name and the private
    // settlement name; getInformation or getMerchAudInfo fill them from
    // AppConfig.merchantInformation.
    private var merchantName: String? = ""
    private var legalName: String? = ""
    // The request body being built. It is created empty in onCreate and replaced wholesale by the
    // server record in edit mode. The radio listeners, picker results, IdCardObserver and
    // settlementInfoAuth all write into it.
    internal lateinit var intoNet: EnterPriseNet

    // The last chosen bank province and city come from the area picker result or from the edit
    // record, and startPickerActivity hands them back to the picker.
    internal var selectedProvince: Area? = null
    internal var selectedCity: Area? = null

    // True when the screen is opened to modify existing data. It also lets checkSettleInfo skip
    // the photo checks, because server photos are only drawn and never put into ImageContainer.
    private var isEdit: Boolean = false
    // The camera target, read by openCamera and onActivityResult. handleBitmapResult acts only on
    // 1 (bank card), 7 (ID front) and 8 (ID back), so any other value drops the picture.
    internal var type: Int = 0

    // The bank picker and the area picker share this code; the "type" extra in the result tells
    // them apart.
    private val REQUEST_CODE = 101

    private val checker by lazy {
        PermissionsChecker(this)
    }

    // The camera writes to this name and handlePickedImage reads the same name back under
    // AppConstants.picDir, so both must stay in step.
    private val photoFileName = "card_pic.jpg"

    override fun onBackPressed() = showExitConfirm()

    // Both the down and the up event of Back are consumed, so the system never finishes the
    // activity on its own. Only the up event opens the exit dialog, giving one dialog per press.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 拦截返回键，抬起时弹出退出确认
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 实时检测权限
     * 若权限被拒绝,则重新申请
     */
    private fun requestMissingPermissions() {
        // Runtime permissions exist only from API 23; below that, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //安卓版本不低于v23
            if (checker.lacksPermissions(*checker.permissions)) {
                // Request code 120 comes back to onRequestPermissionsResult, which asks again
                // while anything is still denied.
                requestPermissions(checker.permissions, 120)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_settleinfo)

        // Must be assigned before any listener below can write into it.
        intoNet = EnterPriseNet()

        requestMissingPermissions()

        // On success the lookup overwrites AppConfig.merchantInformation and both name fields, then,
        // outside edit mode, redraws the two name views.
        getInformation()
        isEdit = intent.getBooleanExtra("isEdit", false)
        // 修改企业信息
        if (isEdit) {
            getMerchAudInfo()
        } else {
            // Prefills with whatever names are held at this point; getInformation's callback
            // writes both views again when it succeeds.
            blockBank.findViewById<EditText>(R.id.name).setText(legalName)
            blockBankOpen.findViewById<TextView>(R.id.name_open).setText(merchantName)
        }

        top_view.setOnclick { onBackPressed() }

        top_view.setOkSubmitOnclick {
            // Opens the enterprise information screen in edit mode. isAllowComparison is true only
            // when the stored value is exactly "1".
            startActivity(Intent(this, EnterPriseInfoAuthAct::class.java).putExtra("isEdit", true)
                    .putExtra("mobile", AppConfig.merchantInformation.mobile)
                    .putExtra("isAllowComparison", "1".equals(AppConfig.merchantInformation.isAllowComparison))
            )
        }

        // Given the shared picker views plus the authorizer start and end date fields, which
        // checkSettleInfo and settlementInfoAuth later read.
        DatePickerHelper(
                this@EnterPriseSettleInfoAct, back_add, ok_add, year, month, day, select_title, select_year,
                blockId.findViewById<TextView>(R.id.enterprise_empower_startTime),
                blockId.findViewById<TextView>(R.id.enterprise_empower_endTime)
        )

        //单选切换结算人   公对公 对私结算
        rgCountType.setOnCheckedChangeListener { _, checkedId ->

            if (checkedId == R.id.open) { //对公结算
                // Passing true empties the whole ImageContainer and the corporate fields as well
                // as the private ones, so switching settlement type never keeps a photo from the
                // other type.
                resetAccountInfo(true)//重置字段

                intoNet.accountType = "G"
                blockBankOpen.visibility = View.VISIBLE
                countInfoGroup.visibility = View.GONE
                donorGroup.visibility = View.GONE
            } else if (checkedId == R.id.self) { //对私结算
                resetAccountInfo(true)//重置字段

                intoNet.accountType = "S"

                donorGroup.visibility = View.GONE
                blockBankOpen.visibility = View.GONE
                countInfoGroup.visibility = View.VISIBLE
                donorGroup.visibility = View.GONE

                // If legal was not already checked, this fires the rgCountInfo listener below.
                // That listener resets again and sets legalSettlement to "1", so private
                // settlement starts as legal-person settlement.
                legal.isChecked = true
            }
        }

        //银行卡信息
        val bankName = blockBank.findViewById<TextView>(R.id.bank_name)
        bankName.setOnClickListener(
                BankNameClickListener(bankName, 2000, this)
        )

        //对公银行开户信息
        val bankNameOpen = blockBankOpen.findViewById<TextView>(R.id.bank_nameopen)
        bankNameOpen.setOnClickListener(
                BankNameOpenClickListener(bankNameOpen, 2000, this)
        )

        //对公银行开户信息 开户行所在地
        val areaNameOpen = blockBankOpen.findViewById<TextView>(R.id.area_name_open)
        areaNameOpen.setOnClickListener(
                AreaNameOpenClickListener(areaNameOpen, 2000, this)
        )

        //开户行所在地
        val areaName = blockBank.findViewById<TextView>(R.id.area_name)
        areaName.setOnClickListener(
                AreaNameClickListener(areaName, 2000, this)
        )

        //结算人信息切换
        rgCountInfo.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.donor) { //授权结算
                // Passing false keeps the corporate fields and removes only photo keys "4", "23"
                // and "24" before clearing the private form. The name is then blanked and unlocked
                // so the authorized settler's name can be typed.
                resetAccountInfo(false)//重置字段

                blockBank.findViewById<EditText>(R.id.name).setText("")
                intoNet.legalSettlement = "0"
                blockBank.findViewById<EditText>(R.id.name).isEnabled = true
                donorGroup.visibility = View.VISIBLE
            } else if (checkedId == R.id.legal) { //法人结算
                resetAccountInfo(false)//重置字段

                // Legal-person settlement shows the legal name and locks the field, so the account
                // name stays equal to it.
                blockBank.findViewById<EditText>(R.id.name).setText(legalName)
                donorGroup.visibility = View.GONE
                intoNet.legalSettlement = "1"
                blockBank.findViewById<EditText>(R.id.name).isEnabled = false
            }
        }

        //点击相机图标获取图片
        ivbank.setOnClickListener(
                IvBankClickListener(ivbank, 2000, this)
        )

        donorIDz.setOnClickListener(
                DonorIdFrontClickListener(donorIDz, 2000, this)
        )

        donorIDf.setOnClickListener(
                DonorIdBackClickListener(donorIDf, 2000, this)
        )

        //下一步
        next.setOnClickListener(
                NextClickListener(next, 2000, this)
        )
    }

    /**
     * 校验结算信息，不完整时提示并返回false
     */
    internal fun checkSettleInfo(): Boolean {
        // The default message is the bank-branch prompt. It survives only when the account and
        // area are filled but the branch view is still empty.
        var tip = "请选择开户行支行"
        if (open.isChecked) { //对公结算
            if (blockBankOpen.findViewById<EditText>(R.id.bankno_open).text.toString().isBlank()) {
                tip = "请输入结算账号"
            } else if (blockBankOpen.findViewById<TextView>(R.id.area_name_open).text.toString().isBlank()) {
                tip = "请选择开户行所在地"
            } else if (!blockBankOpen.findViewById<TextView>(R.id.bank_nameopen).text.toString().isBlank()) {
                // Corporate settlement needs no phone or photo checks once the branch is set.
                tip = ""
            }
        } else if (self.isChecked) { //对私结算
            if (blockBank.findViewById<EditText>(R.id.jiesuanka).text.toString().isBlank()) {
                tip = "请输入结算账号"
            } else if (blockBank.findViewById<TextView>(R.id.area_name).text.toString().isBlank()) {
                tip = "请选择开户行所在地"
            } else if (!blockBank.findViewById<TextView>(R.id.bank_name).text.toString().isBlank()) {
                // Private settlement goes on to these checks only once a branch is chosen; then
                // the reserved phone number is required.
                if (blockBank.findViewById<EditText>(R.id.phone_nu).text.toString().isBlank()) {
                    tip = "请输入银行预留手机号"
                } else if (donor.isChecked) { //授权结算
                    // The first blank authorizer field picks the message. With all four filled,
                    // both ID sides ("23" and "24") must be in ImageContainer unless editing.
                    tip = if (blockId.findViewById<EditText>(R.id.enterprise_empower_account).text.toString().isBlank()) {
                        "请上传被授权人身份证照片或输入被授权人证件号"
                    } else if (blockId.findViewById<EditText>(R.id.enterprise_empower_address).text.toString().isBlank()) {
                        "请输入住所或工作单位地址"
                    } else if (blockId.findViewById<TextView>(R.id.enterprise_empower_startTime).text.toString().isBlank()) {
                        "请上传被授权人身份证照片或填写被授权人身份证有效期"
                    } else if (blockId.findViewById<TextView>(R.id.enterprise_empower_endTime).text.toString().isBlank()) {
                        "请上传被授权人身份证照片或填写被授权人身份证有效期"
                    } else if (isEdit || ImageContainer.exist("23") && ImageContainer.exist("24")) {
                        ""
                    } else {
                        "请上传被授权人身份证照片"
                    }
                } else {
                    // Example: private settlement, legal person, every field filled, not editing
                    // and no key "4" uploaded gives the bank-card photo prompt, a toast and false.
                    tip = if (isEdit || ImageContainer.exist("4")) "" else "请上传银行卡照片"
                }
            }
        } else {
            // With neither settlement type checked, nothing is validated and the check passes.
            tip = ""
        }
        if (!tip.isBlank()) {
            ToastUtil.show(this, tip)
            return false
        }
        return true
    }

    // isCountType is true when the settlement type changes, and false when only the settler
    // changes within private settlement.
    fun resetAccountInfo(isCountType: Boolean) {
        if (isCountType) {
            //清空结算信息
            ImageContainer.clear()
            findViewById<TextView>(R.id.name_open).text = merchantName
            findViewById<EditText>(R.id.bankno_open).setText("")
            findViewById<TextView>(R.id.bank_nameopen).text = ""
            findViewById<TextView>(R.id.area_name_open).text = ""
            findViewById<ImageView>(R.id.ivbank).setImageResource(R.mipmap.icon_auth_bankcad)
        } else {
            //清空结算信息
            ImageContainer.remove("23")
            ImageContainer.remove("24")
            ImageContainer.remove("4")
        }

        // Both paths restore the private name to legalName and clear the private account, phone,
        // branch and area. They also reset all three photo placeholders and clear the authorizer
        // ID number and dates; the authorizer address is left as it is.
        blockBank.findViewById<EditText>(R.id.name).setText(legalName)
        findViewById<EditText>(R.id.jiesuanka).setText("")
        findViewById<EditText>(R.id.phone_nu).setText("")
        findViewById<TextView>(R.id.bank_name).text = ""
        findViewById<TextView>(R.id.area_name).text = ""
        findViewById<ImageView>(R.id.ivbank).setImageResource(R.mipmap.icon_auth_bankcad)
        findViewById<ImageView>(R.id.donorIDz).setImageResource(R.mipmap.icon_auth_idcad_z)
        findViewById<ImageView>(R.id.donorIDf).setImageResource(R.mipmap.icon_auth_idcad_f)
        findViewById<EditText>(R.id.enterprise_empower_account).setText("")
        findViewById<TextView>(R.id.enterprise_empower_startTime).text = ""
        findViewById<TextView>(R.id.enterprise_empower_endTime).text = ""
    }

    // Recurses into nested groups and clears focus on each EditText it finds; openCamera calls it
    // on the root layout before taking a photo.
    private fun clearEditFocus(vg: ViewGroup) {
        for (i in 0..vg.childCount) {
            val child = vg.getChildAt(i)

            if (child is ViewGroup) {
                clearEditFocus(child)
            } else if (child is EditText) {
                child.clearFocus()
            }
        }
    }

    // The face verification type passed to EnterPriseRealFaceAct. settlementInfoAuth sets "2" for
    // corporate and legal-person settlement and "0" for an authorized settler; it stays "0" until
    // a submission runs.
    private var faceType = "0"

    fun getFaceType() = faceType

    fun getInformation() {
        val observer = object : CommDataObserver<MerchantInformation>(this@EnterPriseSettleInfoAct, false) {
            override fun onSuccess(merchantInformation: MerchantInformation?) {
                // Other screens read the merchant record from AppConfig, and getMerchAudInfo takes
                // its two names from here as well.
                AppConfig.merchantInformation = merchantInformation
                merchantName = AppConfig.merchantInformation.merchName
                legalName = AppConfig.merchantInformation.legalName

                // 回显; in edit mode getMerchAudInfo shows the record's names instead.
                if (!isEdit) {
                    blockBank.findViewById<EditText>(R.id.name).setText(legalName)
                    blockBankOpen.findViewById<TextView>(R.id.name_open).text = merchantName
                }
            }
        }
        addDisposable(NetWorks.Information(null, observer))
    }

    /**
     * 根据类型上传照片
     */
    private fun uploadImageByType(imgType: Int, base64Img: String) {
        // A token fetched under key "64" must come first. The upload map is built only in its
        // success callback, so no upload happens without one.
        TokenManager.getInstance().getToken(this, "64", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val token = data as Token

                val map = HashMap<String, Any>()
                map["photo"] = base64Img
                map["token"] = token.token
                map["fileExtension"] = "jpg" //照片扩展名
                // The observer keeps the base64 string and the type so that, after recognition, it
                // can store and show the same image.
                val observer = IdCardObserver(this@EnterPriseSettleInfoAct, imgType, base64Img, this@EnterPriseSettleInfoAct)
                addDisposable(NetWorks.ocrIdCardUpload(map, observer))
            }
        })
    }

    /**
     * 上传银行卡信息
     */
    private fun uploadBankCard(base64Img: String) {
        // Same flow as the ID upload, but with token key "65" and an inline observer for bank-card
        // recognition.
        TokenManager.getInstance().getToken(this, "65", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val token = data as Token

                val map = HashMap<String, Any>()
                map["photo"] = base64Img
                map["token"] = token.token
                map["fileExtension"] = "jpg" //照片扩展名

                val observer = object : CommDataObserver<BankCardInfo>(this@EnterPriseSettleInfoAct) {
                    override fun onSuccess(bankCardInfo: BankCardInfo?) {
                        showToast("识别成功")
                        bankCardInfo?.apply {
                            // An empty recognized card number leaves whatever the user already
                            // typed.
                            findViewById<EditText>(R.id.jiesuanka).setText(if (StringUtils.isEmpty(cardNo)) findViewById<EditText>(R.id.jiesuanka).text.toString() else cardNo)
                            findViewById<EditText>(R.id.phone_nu).requestFocus()

                            // Key "4" is what checkSettleInfo looks for before a non-edit
                            // legal-person submission passes.
                            ImageContainer.add(IntoNetImage("4", base64Img, fileId))
                            findViewById<ImageView>(R.id.ivbank).setImageBitmap(Base64Image.base64ToBitmap(base64Img))

                        }
                    }
                }
                addDisposable(NetWorks.ocrBankCardUpload(map, observer))
            }
        })
    }

    internal fun getToken() {
        // The submission token is fetched first under key "61" and stored in intoNet;
        // settlementInfoAuth runs only from its success callback.
        TokenManager.getInstance().getToken(this@EnterPriseSettleInfoAct, "61", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val token = data as Token
                intoNet.token = token.token

                settlementInfoAuth()
            }
        })
    }

    /**
     * 进件第二步  结算信息
     */
    private fun settlementInfoAuth() {
        // Whatever photos are in ImageContainer at submit time become the image list.
        intoNet.imageList = ImageContainer.list

        // The radio state, not the accountType set earlier by the listeners, decides what is sent.
        // Corporate settlement clears legalSettlement and takes the name and account from the
        // corporate block.
        if (open.isChecked) { //对公结算
            faceType = "2"

            //对公银行卡
            intoNet.accountType = "G"
            //法人结算类型
            intoNet.legalSettlement = ""
            //结算人姓名
            intoNet.accountName = blockBankOpen.findViewById<TextView>(R.id.name_open).text.toString()
            //结算帐号
            intoNet.accountId = blockBankOpen.findViewById<EditText>(R.id.bankno_open).text.toString()
        } else {
            //对私结算
            intoNet.accountType = "S"
            if (legal.isChecked) { //法人结算
                faceType = "2"

                //法人结算类型
                intoNet.legalSettlement = "1"
                //结算人姓名
                intoNet.accountName = blockBank.findViewById<EditText>(R.id.name).text.toString()
            } else if (donor.isChecked) { //授权结算
                // Only the authorized-settler path fills the authorizer fields; the legal-person
                // path leaves whatever intoNet already holds.
                faceType = "0"

                //法人结算类型
                intoNet.legalSettlement = "0"
                //结算人姓名
                intoNet.accountName = blockBank.findViewById<EditText>(R.id.name).text.toString()

                //授权人证件号
                intoNet.authorizerIdCard = blockId.findViewById<EditText>(R.id.enterprise_empower_account).text.toString()

                //授权人证件有效期
                intoNet.authorizerIdCardStartTime = blockId.findViewById<TextView>(R.id.enterprise_empower_startTime).text.toString().replace("-", "")
                // The start date loses its dashes, so a yyyy-MM-dd value becomes yyyyMMdd. The end
                // date is first passed through DatePickerHelper.submitEndTime together with the
                // start date, and stays null if that returns null.
                intoNet.authorizerIdCardEndTime = DatePickerHelper.submitEndTime(blockId.findViewById<TextView>(R.id.enterprise_empower_startTime).text.toString(),
                        blockId.findViewById<TextView>(R.id.enterprise_empower_endTime).text.toString())?.let {
                    it.replace("-", "")
                }

                //授权人手机号
                // The authorizer mobile is the stored "user_names" value after
                // EncryptUtil.decrypt, not a field on this screen.
                intoNet.authorizerMobile = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))
                //授权人地址
                intoNet.authorizerAddr = blockId.findViewById<EditText>(R.id.enterprise_empower_address).text.toString()
            }

            //结算帐号
            intoNet.accountId = blockBank.findViewById<EditText>(R.id.jiesuanka).text.toString() //结算帐号
            //银行预留手机号
            intoNet.bankMobilePhone = blockBank.findViewById<EditText>(R.id.phone_nu).text.toString()
        }

        val gson = Gson()
        // Round-tripping through JSON turns intoNet into a plain map for the request. By default,
        // Gson leaves out null fields and reads numbers back as Double.
        val params = gson.fromJson(gson.toJson(intoNet), HashMap<String, Any>()::class.java)
        val observer = object : CommDataObserver<CommonData>(this@EnterPriseSettleInfoAct) {
            override fun onSuccess(commonData: CommonData?) {
                // After a successful post the photos are dropped, so the next step starts with an
                // empty ImageContainer.
                ImageContainer.clear()

                val bundle = Bundle()
                bundle.putString("realname", legalName)
                bundle.putString("donorName", blockBank.findViewById<EditText>(R.id.name).text.toString())
                // The face check gets the legal name, the text of the private name field (even in
                // corporate mode) and faceType.
                bundle.putString("faceType", getFaceType())
                startActivity(Intent(this@EnterPriseSettleInfoAct, EnterPriseRealFaceAct::class.java)
                        .putExtras(bundle))
            }
        }

        addDisposable(NetWorks.settlementInfoAuth(params, observer))
    }

    /****************************************相机************************************************/
    //每次调取相机都要在这个包下生成一张名为photoFileName的照片
    internal fun openCamera() {
        // Focus is cleared across the whole form before the camera starts.
        clearEditFocus(constrain)

        try {
            // Any exception from starting the camera is caught and answered with a
            // camera-permission hint instead of crashing.
            ToolUtil.takePhoto(this@EnterPriseSettleInfoAct,
                    type, photoFileName)
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Picker results carry a "type" extra: "1" is an area choice and "2" is a bank branch.
            // Every other request code is treated as a photo result.
            if (requestCode == REQUEST_CODE) { //    获取开户行所在省市
                if (data?.extras != null) {
                    val bundle = data.extras

                    if (bundle!!.getString("type") == "1") {
                        selectedProvince = bundle.getSerializable("selectedProvince") as Area?
                        selectedCity = bundle.getSerializable("selectedCity") as Area?
                        val selectedCountry = data.extras?.getSerializable("selectedCountry") as Area?

                        findViewById<TextView>(R.id.area_name).text = "${selectedProvince?.cityName}${selectedCity?.cityName}${selectedCountry?.cityName}"
                        // The same text goes to both the private and the corporate area views,
                        // since only one block is visible at a time.
                        findViewById<TextView>(R.id.area_name_open).text = "${selectedProvince?.cityName}${selectedCity?.cityName}${selectedCountry?.cityName}"

                        // A new area clears the chosen branch in both blocks, so checkSettleInfo
                        // shows the branch prompt until a branch is picked again.
                        findViewById<TextView>(R.id.bank_name).text = ""
                        findViewById<TextView>(R.id.bank_nameopen).text = ""

                        // Codes and names for all three levels are stored; the county values come
                        // only from this result.
                        intoNet.bankProvince = selectedProvince?.cityCode
                        intoNet.bankProvinceName = selectedProvince?.cityName
                        intoNet.bankCity = selectedCity?.cityCode
                        intoNet.bankCityName = selectedCity?.cityName
                        intoNet.bankCounty = selectedCountry?.cityCode
                        intoNet.bankCountyName = selectedCountry?.cityName
                    } else if (bundle.getString("type") == "2") {
                        val subBank = bundle.get("selectedSubBank") as SubBank
                        val bankType = bundle.get("selectedBankType") as BankType

                        findViewById<TextView>(R.id.bank_name).text = subBank.bankName
                        findViewById<TextView>(R.id.bank_nameopen).text = subBank.bankName

                        // The bank type sets typeCode and typeName, and the sub-bank sets bankCode
                        // and bankName; its name is shown in both blocks.
                        intoNet.typeCode = bankType.typeCode
                        intoNet.typeName = bankType.typeName

                        intoNet.bankCode = subBank.bankCode
                        intoNet.bankName = subBank.bankName
                    }
                }
            } else {
                // Routed by the current value of the type field.
                handlePickedImage(data, type)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val permissionResult = checker.handleRequestPermissionsResult(this@EnterPriseSettleInfoAct, requestCode, permissions, grantResults)

        // RESULT_ASK_AGAIN means something is still denied, so the request repeats.
        if (permissionResult == PermissionsChecker.RESULT_ASK_AGAIN) { //若有权限被拒绝
            requestMissingPermissions() //则循环申请
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 处理相机或相册取到的图片
     *
     * @param data
     */
    private fun handlePickedImage(data: Intent?, type: Int) {
        // Without a "data" extra, the full photo is read from the file the camera wrote; otherwise
        // it holds a thumbnail Bitmap.
        if (data?.extras?.get("data") == null) {
            //系统相机没有返回extras、缩略图bitmap,需要手动处理
            handleBitmapResult(type, Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName))
        } else {
            //系统相机返回了Bitmap、通过extras取得缩略图
            val bitmap = data.extras?.get("data") as Bitmap
            handleBitmapResult(type, bitmap)
        }
    }

    private fun handleBitmapResult(type: Int, thumbnail: Bitmap) {
        // The encoded string is stripped of newlines before upload, and an empty result uploads
        // nothing.
        val base64Img = Base64Image.smallBitmapToString(thumbnail).replace("\n", "")
        // 1 银行卡，7 被授权人身份证正面，8 被授权人身份证反面
        when (type) {
            1 -> if (!StringUtils.isEmpty(base64Img)) uploadBankCard(base64Img)
            // Camera codes 7 and 8 become upload types 1 and 2, which IdCardObserver stores as
            // keys "23" (front) and "24" (back).
            7 -> if (!StringUtils.isEmpty(base64Img)) uploadImageByType(1, base64Img)
            8 -> if (!StringUtils.isEmpty(base64Img)) uploadImageByType(2, base64Img)
        }
    }

    // Leaving the screen empties the shared image store and empties the photo directory, including
    // photoFileName.
    override fun onDestroy() {
        ImageContainer.clear()
        AppUtils.clearDirectory(AppConstants.picDir)
        super.onDestroy()
    }

    /**
     * 启动下个页面
     * @param clazz 启动的Class
     * @param type  为1时传入已选的开户行省市
     */
    internal fun startPickerActivity(clazz: Class<*>, type: Int) {
        val intent = Intent(this, clazz)
        // isCountry is always set. Province and city are added only for type 1, so the picker can
        // start from the last choice.
        intent.putExtra("isCountry", true)

        val bundle = Bundle()

        if (type == 1) {
            bundle.putSerializable("merchantCityBank", selectedCity) //银行执照-城市
            bundle.putSerializable("merchantProvinceBank", selectedProvince) //银行执照-省
            intent.putExtras(bundle)
        }
        // The answer arrives in onActivityResult under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * 返回时确认是否退出到登录页面
     */
    fun showExitConfirm() {
        // Reached from every Back press and from the title-bar back action; the message text
        // contains HTML font markup.
        DialogUtils.showConfirmDialog(this, "温馨提示",
                "“返回”将退出到登录页面，若您需要修改营业信息请点击<font color='#F5AA0F'>“修改企业信息”</font>按钮，您确定要结束当前操作吗？",
                "取消", "确定", object : ConfirmDialog.ActionDialogListener {
            override fun onClick() {
                // On confirm, the shared image store is emptied before this screen finishes.
                ImageContainer.clear()
                openActivity(LoginAndRegActivity::class.java)
                finish()
            }
        })
    }

    /**
     * 获取商户信息
     */
    fun getMerchAudInfo() {
        // Requests the merchant audit record with merchAudSearchType "2".
        addDisposable(NetWorks.getMerchAudInfo(mapOf("merchAudSearchType" to "2"), object : CommDataObserver<EnterPriseNet>(this@EnterPriseSettleInfoAct) {
            override fun onSuccess(net: EnterPriseNet?) {

                if (net != null) {
                    // The server record becomes intoNet, so later edits and the next submission
                    // build on its values.
                    intoNet = net

                    // The names come from AppConfig as last stored by getInformation.
                    merchantName = AppConfig.merchantInformation.merchName
                    legalName = AppConfig.merchantInformation.legalName

                    // Restores province and city so the area picker reopens on them.
                    selectedProvince = Area(net.bankProvince, net.bankProvinceName)
                    selectedCity = Area(net.bankCity, net.bankCityName)

                    when {
                        net.accountType.equals("G") -> {  //对公
                            // Checking these buttons fires the onCreate listeners, which reset the
                            // form and images and set accountType. The record's values are written
                            // after these assignments so that those resets do not wipe them.
                            findViewById<RadioButton>(R.id.open).isChecked = true
                            findViewById<RadioButton>(R.id.self).isChecked = false

                            blockBankOpen.visibility = View.VISIBLE
                            countInfoGroup.visibility = View.GONE
                            donorGroup.visibility = View.GONE

                            blockBankOpen.findViewById<TextView>(R.id.name_open).text = net.accountName
                            blockBankOpen.findViewById<EditText>(R.id.bankno_open).setText(net.accountId)
                            blockBankOpen.findViewById<TextView>(R.id.area_name_open).text = net.bankProvinceName + net.bankCityName + net.bankCountyName
                            blockBankOpen.findViewById<TextView>(R.id.bank_nameopen).text = net.bankName
                        }
                        net.accountType.equals("S") -> { //对私
                            findViewById<RadioButton>(R.id.open).isChecked = false
                            // Checking self also checks legal through its listener. For an
                            // authorized-settler record, the donor check that follows resets the
                            // form again and sets legalSettlement back to "0".
                            findViewById<RadioButton>(R.id.self).isChecked = true

                            blockBankOpen.visibility = View.GONE
                            countInfoGroup.visibility = View.VISIBLE
                            if (net.legalSettlement.equals("1")) { //法人
                                blockBank.findViewById<EditText>(R.id.name).isEnabled = false
                                findViewById<RadioButton>(R.id.legal).isChecked = true
                                findViewById<RadioButton>(R.id.donor).isChecked = false

                                donorGroup.visibility = View.GONE
                            } else if (net.legalSettlement.equals("0")) { //授权结算
                                blockBank.findViewById<EditText>(R.id.name).isEnabled = true
                                findViewById<RadioButton>(R.id.legal).isChecked = false
                                findViewById<RadioButton>(R.id.donor).isChecked = true
                                donorGroup.visibility = View.VISIBLE
                                blockId.findViewById<EditText>(R.id.enterprise_empower_account).setText(net.authorizerIdCard)
                                blockId.findViewById<EditText>(R.id.enterprise_empower_address).setText(net.authorizerAddr)
                                blockId.findViewById<TextView>(R.id.enterprise_empower_startTime).text = net.authorizerIdCardStartTime
                                blockId.findViewById<TextView>(R.id.enterprise_empower_endTime).text = DatePickerHelper.displayEndTime(net.authorizerIdCardStartTime, net.authorizerIdCardEndTime)
                            }

                            // Written last so the record's account name replaces the legalName
                            // that the listener resets put into the name field.
                            blockBank.findViewById<EditText>(R.id.name).setText(net.accountName)
                            blockBank.findViewById<EditText>(R.id.jiesuanka).setText(net.accountId)
                            blockBank.findViewById<TextView>(R.id.area_name).text = net.bankProvinceName + net.bankCityName + net.bankCountyName
                            blockBank.findViewById<TextView>(R.id.bank_name).text = net.bankName
                            blockBank.findViewById<EditText>(R.id.phone_nu).setText(net.bankMobilePhone)
                        }
                    }

                    // Server photos are only drawn into their image views and are not added to
                    // ImageContainer.
                    for (image in net.imageList) {
                        when (image.imgType) {
                            "4" -> findViewById<ImageView>(R.id.ivbank).setImageBitmap(Base64Image.base64ToBitmap(image.img))
                            "23" -> findViewById<ImageView>(R.id.donorIDz).setImageBitmap(Base64Image.base64ToBitmap(image.img))
                            "24" -> findViewById<ImageView>(R.id.donorIDf).setImageBitmap(Base64Image.base64ToBitmap(image.img))
                        }
                    }
                }
            }
        }))
    }
}
