/*
 * Two asynchronous paths drive the form, and each fetches a token from TokenManager before calling
 * NetWorks. The capture path runs takePhoto, then the camera (with the photo kind as request
 * code), then onActivityResult, then recognizeLicense or recognizeIdCard. A recognition reply
 * stores the image in images under its type and fills fields through setIfPresent. The submit path
 * runs checkForm and then submit, which reads the fields back with text and sends the values of
 * images. All photo kinds share one file, so each capture replaces the previous one, and the image
 * is kept only as Base64 in images.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.code.ldposyou.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.MerchantMCC
import com.code.youpos.common.bean.Token
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.registernew.TradeTypeAct
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.AppConfig
import com.code.youpos.util.Base64Image
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil

/**
 * First step of enterprise onboarding (opened from SelectMerTypeAct's next step with "mobile" and
 * "isAllowComparison"; from the settlement step with "isEdit" true to change the data). The user
 * photographs the business licence and the legal person's ID card; each photo is recognised
 * (ocrLicenseUpload / ocrIdCardUpload) to fill the fields, which stay editable. With the business
 * category from TradeTypeAct, enterpriseMerchantAuth submits the data and the photos' file ids.
 * On success the settlement step (EnterPriseSettleInfoAct) follows, or in edit mode the screen
 * just closes. Edit mode first refills the fields from getMerchAudInfo.
 */
class EnterPriseInfoAuthAct : BaseActivity() {

    /**
     * The photo kinds double as camera request codes, so onActivityResult can tell which photo
     * returned from requestCode alone. They must stay distinct from mccRequestCode.
     */
    private val licenseType = 1
    private val legalFrontType = 2
    private val legalBackType = 3
    private val mccRequestCode = 201
    private val permissionRequestCode = 120
    /**
     * Reused for every photo kind under AppConstants.picDir; it is read back right after the
     * camera returns, before another capture can overwrite it.
     */
    private val photoFileName = "enterprise_info_pic.jpg"

    private var mobile: String? = null
    /**
     * True when the data is being changed: checkForm then skips the photo checks, and submit
     * closes the screen instead of opening the settlement step.
     */
    private var isEdit = false
    /**
     * Starts from the stored merchant information, so an edit keeps the existing category code
     * without a new pick. mccName does not start that way, so checkForm asks for a category until
     * TradeTypeAct or loadAuditedInfo supplies one.
     */
    private var mcc: String? = null
    private var mccName: String? = null
    /** The photo kind being taken; the camera result does not carry it. */
    private var photoType = 0
    /** The uploaded photos of this step by image type ("3" licence, "1"/"2" legal ID sides). */
    private val images = LinkedHashMap<String, IntoNetImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_info_auth)
        mobile = intent.getStringExtra("mobile")
        isEdit = intent.getBooleanExtra("isEdit", false)
        mcc = AppConfig.merchantInformation?.mcc

        // Back finishes the screen with no result and no submission.
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener { finish() })
        onSafeClick(findViewById(R.id.info_license_img)) { takePhoto(licenseType) }
        onSafeClick(findViewById(R.id.info_legal_front_img)) { takePhoto(legalFrontType) }
        onSafeClick(findViewById(R.id.info_legal_back_img)) { takePhoto(legalBackType) }
        onSafeClick(findViewById(R.id.info_mcc)) {
            startActivityForResult(Intent(this, TradeTypeAct::class.java), mccRequestCode)
        }
        onSafeClick(findViewById<Button>(R.id.info_next)) {
            if (checkForm()) {
                submit()
            }
        }
        if (isEdit) {
            // The load is asynchronous, and non-empty server values overwrite whatever the user
            // typed before the reply.
            loadAuditedInfo()
        }
    }

    /**
     * Throttles taps on each view: a tap within 2000 ms of the last accepted tap on the same view
     * is dropped. For example, taps at 0 ms and 1500 ms run the action once. Unlike the listener
     * classes, this gives Checkable views no exemption.
     */
    private fun onSafeClick(view: View, action: () -> Unit) {
        view.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - ClickUtils.getClickTime(view) > 2000L) {
                ClickUtils.setClickTime(view, now)
                action()
            }
        }
    }

    /**
     * The text is trimmed, so a field holding only spaces counts as empty in checkForm.
     */
    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    /**
     * Null or empty values leave the field untouched, so a partial recognition or audit reply
     * keeps what is already there.
     */
    private fun setIfPresent(id: Int, value: String?) {
        if (!StringUtils.isEmpty(value)) {
            findViewById<EditText>(id).setText(value)
        }
    }

    //region 拍照与识别
    private fun takePhoto(type: Int) {
        // Saved before the permission check so that onRequestPermissionsResult can retry the same
        // photo kind.
        photoType = type
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), permissionRequestCode)
            return
        }
        try {
            // The photo kind is passed as the request code, which onActivityResult later switches
            // on.
            ToolUtil.takePhoto(this, type, photoFileName)
        } catch (e: Exception) {
            // No result follows; the user can tap the photo again.
            showToast("无法打开相机，请检查相机和存储权限")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries the capture that was interrupted for the permission request.
                takePhoto(photoType)
            } else {
                // A refusal only shows a toast; the screen stays open, unlike ChangePhotoActivity.
                showToast("请开启相机权限")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or category pick changes nothing, so earlier images, fields and
        // category remain.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            mccRequestCode -> {
                // A missing extra, or one that is not a MerchantMCC, leaves the current category
                // unchanged.
                val selected = data?.extras?.getSerializable("mcc") as MerchantMCC?
                if (selected != null) {
                    mcc = selected.mcc
                    mccName = selected.mccName
                    findViewById<TextView>(R.id.info_mcc).text = selected.mccName
                }
            }
            licenseType, legalFrontType, legalBackType -> {
                val bitmap: Bitmap? = Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName)
                // Covers a shared file that is missing or cannot be decoded.
                if (bitmap == null) {
                    showToast("照片获取失败，请重新拍摄")
                    return
                }
                // Any line breaks the encoder inserts are removed, so the photo is sent as a
                // single line.
                val base64 = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
                // Any code other than licenseType here is an ID card side; recognizeIdCard tells
                // front from back by type.
                if (requestCode == licenseType) recognizeLicense(base64) else recognizeIdCard(requestCode, base64)
            }
        }
    }

    /** Token "63" is the licence recognition's (the ID card's is "64", the bank card's "65"). */
    private fun recognizeLicense(base64: String) {
        TokenManager.getInstance().getToken(this, "63", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val params = HashMap<String, Any>()
                params["photo"] = base64
                params["token"] = (data as Token).token
                params["fileExtension"] = "jpg"
                // The image is stored only when recognition succeeds. After a failed recognition,
                // images lacks key "3", and checkForm keeps blocking a first submission.
                addDisposable(NetWorks.ocrLicenseUpload(params, object : CommDataObserver<LicenseInfo>(this@EnterPriseInfoAuthAct) {
                    override fun onSuccess(info: LicenseInfo?) {
                        if (info == null) return
                        showToast("识别成功")
                        // Replaces any earlier licence image, including one loaded in edit mode,
                        // while the map keeps the key's original position.
                        images["3"] = IntoNetImage("3", base64, info.fileId)
                        findViewById<ImageView>(R.id.info_license_img).setImageBitmap(Base64Image.base64ToBitmap(base64))
                        setIfPresent(R.id.info_merch_name, info.merchName)
                        setIfPresent(R.id.info_license_no, info.licenseNo)
                        setIfPresent(R.id.info_license_start, info.licenseStartTime)
                        setIfPresent(R.id.info_license_end, info.licenseEndTime)
                        setIfPresent(R.id.info_license_addr, info.licenseAddr)
                        setIfPresent(R.id.info_legal_name, info.legalName)
                    }
                }))
            }
        })
    }

    private fun recognizeIdCard(type: Int, base64: String) {
        TokenManager.getInstance().getToken(this, "64", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val params = HashMap<String, Any>()
                params["photo"] = base64
                params["token"] = (data as Token).token
                params["fileExtension"] = "jpg"
                addDisposable(NetWorks.ocrIdCardUpload(params, object : CommDataObserver<IdCardInfo>(this@EnterPriseInfoAuthAct) {
                    override fun onSuccess(info: IdCardInfo?) {
                        if (info == null) return
                        showToast("识别成功")
                        // Only the front fills fields; the back stores its image and file id
                        // alone.
                        if (type == legalFrontType) {
                            images["1"] = IntoNetImage("1", base64, info.fileId)
                            findViewById<ImageView>(R.id.info_legal_front_img).setImageBitmap(Base64Image.base64ToBitmap(base64))
                            setIfPresent(R.id.info_legal_name, info.name)
                            setIfPresent(R.id.info_legal_cert_no, info.idNo)
                        } else {
                            images["2"] = IntoNetImage("2", base64, info.fileId)
                            findViewById<ImageView>(R.id.info_legal_back_img).setImageBitmap(Base64Image.base64ToBitmap(base64))
                        }
                    }
                }))
            }
        })
    }
    //endregion

    /** Edit mode: the data audited for this step, merchAudSearchType "1". */
    private fun loadAuditedInfo() {
        val params = HashMap<String, Any>()
        // This step's search type, the same as the step number used for this step's data.
        params["merchAudSearchType"] = "1"
        addDisposable(NetWorks.getMerchAudInfo(params, object : CommDataObserver<EnterPriseNet>(this) {
            override fun onSuccess(net: EnterPriseNet?) {
                if (net == null) return
                setIfPresent(R.id.info_merch_name, net.merchName)
                setIfPresent(R.id.info_license_no, net.licenseNo)
                setIfPresent(R.id.info_license_start, net.licenseStartTime)
                setIfPresent(R.id.info_license_end, net.licenseEndTime)
                setIfPresent(R.id.info_license_addr, net.licenseAddr)
                setIfPresent(R.id.info_legal_name, net.legalName)
                setIfPresent(R.id.info_legal_cert_no, net.legalCertNo)
                if (!StringUtils.isEmpty(net.mccName)) {
                    mccName = net.mccName
                    findViewById<TextView>(R.id.info_mcc).text = net.mccName
                }
                // A null list counts as empty, and image types other than "3", "1" and "2" are
                // skipped by the continue inside the when.
                for (image in net.imageList ?: emptyList<IntoNetImage>()) {
                    val viewId = when (image.imgType) {
                        "3" -> R.id.info_license_img
                        "1" -> R.id.info_legal_front_img
                        "2" -> R.id.info_legal_back_img
                        else -> continue
                    }
                    // Audited images go into images, so a resubmission sends them back unless a
                    // new photo replaces them.
                    images[image.imgType] = image
                    // An image without Base64 content is still kept for submission; only its
                    // preview is skipped.
                    if (!StringUtils.isEmpty(image.img)) {
                        findViewById<ImageView>(viewId).setImageBitmap(Base64Image.base64ToBitmap(image.img))
                    }
                }
            }
        }))
    }

    /** The first missing item is reported; photos are required only for a first submission. */
    private fun checkForm(): Boolean {
        // Conditions are tried in order, so only the first missing item is reported: photos first,
        // then fields, then category.
        val message = when {
            !isEdit && !images.containsKey("3") -> "请拍摄营业执照"
            !isEdit && !images.containsKey("1") -> "请拍摄法人身份证人像面"
            !isEdit && !images.containsKey("2") -> "请拍摄法人身份证国徽面"
            text(R.id.info_merch_name).isEmpty() -> "请输入商户名称"
            text(R.id.info_license_no).isEmpty() -> "请输入统一社会信用代码"
            text(R.id.info_license_start).isEmpty() -> "请输入营业执照有效期开始日期"
            text(R.id.info_license_end).isEmpty() -> "请输入营业执照有效期结束日期"
            text(R.id.info_license_addr).isEmpty() -> "请输入经营地址"
            text(R.id.info_legal_name).isEmpty() -> "请输入法人姓名"
            // Only the length is checked. For example, a 15-character number fails, and any 18
            // characters pass.
            text(R.id.info_legal_cert_no).length != 18 -> "请输入正确的法人身份证号"
            // This checks mccName, not mcc, so a category code inherited from AppConfig alone does
            // not satisfy the form.
            StringUtils.isEmpty(mccName) -> "请选择经营类目"
            else -> ""
        }
        if (message.isNotEmpty()) {
            showToast(message)
            return false
        }
        return true
    }

    /** Token "60" is the enterprise information step's (settlement "61", application "62"). */
    private fun submit() {
        TokenManager.getInstance().getToken(this, "60", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                val params = HashMap<String, Any>()
                params["token"] = (data as Token).token
                // A missing "mobile" extra is sent as an empty string, not omitted.
                params["mobile"] = mobile ?: ""
                params["merchName"] = text(R.id.info_merch_name)
                params["licenseNo"] = text(R.id.info_license_no)
                // Dashes are dropped, so a value shaped yyyy-MM-dd is sent as yyyyMMdd.
                params["licenseStartTime"] = text(R.id.info_license_start).replace("-", "")
                params["licenseEndTime"] = text(R.id.info_license_end).replace("-", "")
                params["licenseAddr"] = text(R.id.info_license_addr)
                params["legalName"] = text(R.id.info_legal_name)
                params["legalCertNo"] = text(R.id.info_legal_cert_no)
                params["mcc"] = mcc ?: ""
                params["mccName"] = mccName ?: ""
                // Copied in the map's insertion order, which is the order each image type was
                // first stored; replacing an image keeps its place.
                params["imageList"] = ArrayList(images.values)
                addDisposable(NetWorks.enterpriseMerchantAuth(params, object : CommDataObserver<CommonData>(this@EnterPriseInfoAuthAct) {
                    override fun onSuccess(result: CommonData?) {
                        showToast("提交成功")
                        // The settlement step is opened only for a first submission; in edit mode
                        // the caller screen shows again.
                        if (!isEdit) {
                            openActivity(EnterPriseSettleInfoAct::class.java)
                        }
                        // This screen is finished after the next one is started, so Back from
                        // settlement does not return here.
                        finish()
                    }
                }))
            }
        })
    }

    /** The licence recognition reply: the licence fields and the stored photo's file id. */
    class LicenseInfo {
        var fileId: String? = null
        var merchName: String? = null
        var licenseNo: String? = null
        var licenseStartTime: String? = null
        var licenseEndTime: String? = null
        var licenseAddr: String? = null
        var legalName: String? = null
    }
}
