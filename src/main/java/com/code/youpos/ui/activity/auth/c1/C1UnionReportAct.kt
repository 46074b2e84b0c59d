/*
 * Lets the user correct and resend a union report for the merchant: it loads the saved report and
 * its fail reason into the form, accepts new ID card and bank card photos, lets the user pick
 * addresses, industry and bank, and submits the whole form. Photo taking runs in a chain: a click
 * stores photoType and checks permissions, openCamera starts the camera, onActivityResult sends
 * the result to handleCameraResult, and the photo is then decoded, Base64-encoded, uploaded and
 * sent to OCR. Picker results come back through onActivityResult and fill both the views and the
 * Area, BankType and SubBank fields. submitReport reads those fields and ImageContainer.OCRList,
 * which loadReportInfo and each upload fill, and ImageContainer is cleared both on create and
 * after a successful submit.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Selection
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.baidu.location.BDLocation
import com.code.youpos.R
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.AppConfig
import com.code.youpos.util.EncryptUtil
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.LocationHelper
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNet
import com.code.youpos.common.bean.IntoOCRNetImage
import com.code.youpos.common.bean.MerchantMCC
import com.code.youpos.common.bean.SubBank
import com.code.youpos.common.bean.Token
import com.code.youpos.common.bean.UnionReportInfo
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.mine.SelectedAreaActivity
import com.code.youpos.ui.activity.mine.SelectedBankActivity
import com.code.youpos.ui.activity.registernew.TradeTypeAct

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class C1UnionReportAct : BaseActivity() {

    /**
     * Created on first use; it supplies the camera and location permission sets and handles the
     * permission dialogs and results.
     */
    val checker: PermissionsChecker by lazy { PermissionsChecker(this) }

    /**
     * Set by requestLocation each time locating starts, and stopped in the location callback and
     * in onDestroy.
     */
    var locationHelper: LocationHelper? = null
        private set

    /**
     * Sent with permission requests so that onRequestPermissionsResult knows which action to
     * resume; any granted code other than locationRequestCode opens the camera.
     */
    private val cameraRequestCode = 122
    private val locationRequestCode = 123

    /**
     * Kind of photo being taken: 2 and 3 are the two ID card sides and 4 is the bank card. It must
     * be set before the camera opens, because the camera result reads this field later.
     */
    var photoType = 0

    /**
     * Registered address, filled from the saved report or from the picker sent with code 202;
     * submitReport sends the cityCode of each.
     */
    var province: Area? = null
    var city: Area? = null
    var county: Area? = null
    var bankProvince: Area? = null
    var bankCity: Area? = null
    var bankType: BankType? = null
    var subBank: SubBank? = null


    private val intoNet by lazy { IntoNet() }

    /**
     * Used on Android 10 and later, where the camera writes to this Uri and processPhotoForQ reads
     * the file path back from it.
     */
    var photoUri: Uri? = null
        private set
    /**
     * Used before Android 10; processCapturedPhoto may rename it, and then the field points to the
     * renamed file.
     */
    private var photoFile: File? = null
    /**
     * Decrypted once in onCreate and sent with every OCR request.
     */
    private var mobile = ""


    /**
     * Result code 101 is shared by the bank area picker and the bank picker, which the "type"
     * extra tells apart ("1" for area, "2" for bank). Any code other than 101, 201 or 202 counts
     * as a camera result. The photo kind comes from the photoType field, not from
     * requestCode.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so a cancelled camera or picker changes
        // nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 选择开户省市或银行
                101 -> {
                    val extras = data?.extras
                    if (extras != null && extras.getString("type") == "1") {
                        bankProvince = extras.getSerializable("selectedProvince") as Area?
                        bankCity = extras.getSerializable("selectedCity") as Area?
                        val blockUnion = findViewById<View>(R.id.blockUnion)
                        blockUnion.findViewById<TextView>(R.id.area_name).text =
                                "${bankProvince?.cityName}${bankCity?.cityName}"
                    } else if (extras != null && extras.getString("type") == "2") {
                        // The sub-bank and its bank type are both kept, so submitReport can send
                        // the bank code and name along with the type code and name.
                        subBank = extras["selectedSubBank"] as SubBank
                        bankType = extras["selectedBankType"] as BankType
                        val blockUnion = findViewById<View>(R.id.blockUnion)
                        blockUnion.findViewById<TextView>(R.id.bank_name).text =
                                subBank?.bankName
                    }
                }
                // 选择行业
                201 -> {
                    if (data?.extras != null) {
                        val extras = data.extras
                        val mcc: MerchantMCC? = extras?.getSerializable("mcc") as MerchantMCC?
                        val blockUnion = findViewById<View>(R.id.blockUnion)
                        val mccOne = blockUnion.findViewById<TextView>(R.id.mccOne)
                        // The tag holds the industry code and the text holds its name;
                        // submitReport sends the tag as "mcc" and the text as "mccName".
                        mccOne.tag = mcc?.mcc
                        mccOne.text = mcc?.mccName
                    }
                }
                // 选择银联公司地址
                202 -> {
                    if (data?.extras != null) {
                        val extras = data.extras
                        province = extras?.getSerializable("selectedProvince") as Area?
                        city = extras?.getSerializable("selectedCity") as Area?
                        county = extras?.getSerializable("selectedCountry") as Area?
                        val blockUnion = findViewById<View>(R.id.blockUnion)
                        // The county is optional, so with no county the text is only the province
                        // and city names joined with no separator.
                        blockUnion.findViewById<TextView>(R.id.registeAddr).text =
                                "${province?.cityName}${city?.cityName}${county?.cityName ?: ""}"

                    }
                }
                // 拍照
                else -> handleCameraResult(data, photoType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_c1_unionreport)

        // Empties the shared image list before loadReportInfo adds the saved images, so only this
        // screen's images are submitted.
        ImageContainer.clear()

        // Runs before the click handlers are attached; its response fills the form and the
        // selection fields later, on its own callback.
        loadReportInfo()

        // The stored value is encrypted and must be decrypted before it is used as the mobile
        // number in OCR requests.
        mobile = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""))

        // 身份证正反面拍照
        findViewById<ImageView>(R.id.idz).clickWithTrigger(2000) {
            // photoType is set before the permission check, because a permission grant and the
            // camera result both arrive later and read this field.
            photoType = 2
            requestCameraPermission()
        }
        findViewById<ImageView>(R.id.idf).clickWithTrigger(2000) {
            photoType = 3
            requestCameraPermission()
        }
        // 银行卡拍照
        findViewById<ImageView>(R.id.bank).clickWithTrigger(2000) {
            photoType = 4
            requestCameraPermission()
        }
        // 定位当前位置
        findViewById<View>(R.id.blockUnion).findViewById<ImageView>(R.id.ivLocation)
                .clickWithTrigger(2000) {
                    requestLocation()
                }
        // 地址选择
        findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.registeAddr)
                .clickWithTrigger(2000) {
                    startActivityForResult(
                        Intent(
                            this,
                            SelectedAreaActivity::class.java
                        )
                            .putExtra("class_name", "省市选择").putExtra("isCountry", true),
                        202
                    )
                }
        // 选择行业
        findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.mccOne)
                .clickWithTrigger(2000) {
                    startActivityForResult(Intent(this, TradeTypeAct::class.java), 201)
                }
        // 选择开户所在的省市
        findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.area_name)
                .clickWithTrigger(2000) {
                    // Type 2 opens the area picker with no extras; its result comes back on 101
                    // with type "1".
                    startPickerActivity(SelectedAreaActivity::class.java, 2)
                }
        // 选择开户行
        findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.bank_name)
                .clickWithTrigger(2000) {
                    // 需要先选择开户省市
                    if (bankProvince == null || bankCity == null) {
                        showToast("请先选择省市区")
                    } else {
                        // The bank picker gets the chosen bank province and city as extras, which
                        // is why both must be set first.
                        startPickerActivity(SelectedBankActivity::class.java, 1)
                    }
                }

        // 提交申请
        findViewById<Button>(R.id.next).clickWithTrigger(2000) {
            // When validation fails a toast is shown and nothing is sent.
            if (validateInput()) {
                submitReport()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any location lookup still running when the screen closes; the helper is null if
        // locating never started.
        locationHelper?.stop()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // On RESULT_GRANTED, a location request starts locating; a camera request
        // opens the camera for the photo kind already stored in photoType.
        when (checker.handleRequestPermissionsResult(
            this,
            requestCode, permissions, grantResults
        )) {
            // 通过权限
            PermissionsChecker.RESULT_GRANTED -> {
                // Results that are not RESULT_GRANTED do nothing here, and photoType keeps the
                // kind chosen before the dialog.
                if (requestCode == locationRequestCode) requestLocation() else openCamera()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 申请相机权限
     */
    private fun requestCameraPermission() {
        // 缺失权限，进行权限申请
        val deniedPermissions: List<String> =
            checker.findDeniedPermissions(*checker.permissions)
        // The rationale message names camera and storage, and all denied permissions are asked for
        // together.
        if (deniedPermissions.size > 0) {
            // 提示用户权限申请的理由
            checker.requestWithRationale(
                this, "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        // The camera request code sends a grant back to openCamera through
                        // onRequestPermissionsResult.
                        requestPermissions(deniedPermissions, cameraRequestCode)
                    }
                })
        } else {
            // With no permission missing, the photo directory is prepared and the camera opens at
            // once.
            AppUtils.prepareDir()
            openCamera()
        }
    }

    /**
     * 数据校验
     */
    private fun validateInput(): Boolean {
        val blockUnion = findViewById<View>(R.id.blockUnion)
        // Checks run in order and only the first blank field is reported; for example, a blank
        // name and a blank card number give only the name message.
        val tips = when {
            blockUnion.findViewById<EditText>(R.id.name).text.toString().trim().isBlank() -> "请填写姓名"
            blockUnion.findViewById<TextView>(R.id.account).text.toString().trim()
                .isBlank() -> "请填写身份证号"
            blockUnion.findViewById<TextView>(R.id.registeAddr).text.toString().trim()
                .isBlank() -> "请填写住所或工作单位地址"
            blockUnion.findViewById<EditText>(R.id.fullAddress).text.toString().trim()
                .isBlank() -> "请填写详细地址"
            blockUnion.findViewById<EditText>(R.id.cardNo).text.toString().trim()
                .isBlank() -> "请输入银行卡号"
            else -> ""
        }
        // An empty message means every checked field has text.
        return if (tips.isNotBlank()) {
            showToast(tips)
            false
        } else {
            true
        }
    }


    /**
     * 申请定位
     */
    private fun requestLocation() {
        // 缺失权限，进行权限申请
        val deniedPermissions: List<String> =
            checker.findDeniedPermissions(*checker.locationPermissions)
        if (deniedPermissions.size > 0) {
            // 提示用户权限申请的理由
            checker.requestWithRationale(
                this, "检测到未获取定位权限，需要获取权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissions(deniedPermissions, locationRequestCode)
                    }
                })
        } else {
            // Each call makes a new helper and replaces the reference, so onDestroy stops only the
            // latest one.
            locationHelper = LocationHelper(this,
                object : LocationHelper.LocationListener {
                    // Kept per listener so the address field is filled at most once, even if more
                    // fixes arrive before stop takes effect.
                    private var located = false
                    override fun onReceiveLocation(location: BDLocation) {
                        // Any fix type other than a server error counts as a result and stops the
                        // helper.
                        if (location.locType != BDLocation.TypeServerError) {
                            // 关闭定位
                            locationHelper?.stop()
                            // 只去一次
                            if (!located) {
                                located = true
                                // Overwrites whatever detailed address the user typed with the
                                // located address text.
                                findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.fullAddress).setText(location.addrStr)
                                // Puts the cursor at the end of the filled address so further
                                // typing adds to it.
                                Selection.setSelection(
                                    findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.fullAddress).text,
                                    findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.fullAddress).text.toString().length
                                )
                            }
                        } else {
                            // On a server error only this toast is shown and the address field
                            // keeps its text.
                            showToast("地址获取失败，请退出重试！")
                        }
                    }
                }
            )
        }
    }

    /**
     * 加载银联报备信息
     */
    private fun loadReportInfo() {
        // Each saved image is added to the OCR list with its fileId, so an image
        // the user does not retake is resubmitted by its existing file id. The imgType codes 2, 3
        // and 4 match the photo kinds in photoType.
        val params = mapOf(Pair("merchId", AppConfig.merchantInformation.merchId))
        // Only the merchant id is sent; the response fills the images, the form and the selection
        // fields.
        addDisposable(NetWorks.reportInfo(params,
            object : CommDataObserver<UnionReportInfo>(this) {
                override fun onSuccess(report: UnionReportInfo) {
                    for (img in report.imageList) {
                        ImageContainer.addOCR(IntoOCRNetImage(img.imgType, img.fileId))
                        // Image types other than 2, 3 and 4 are still added to the OCR list but
                        // are not shown.
                        when (img.imgType) {
                            "2" -> { // 正面
                                findViewById<ImageView>(R.id.idz).setImageBitmap(Base64Image.base64ToBitmap(img.img))
                            }
                            "3" -> {
                                findViewById<ImageView>(R.id.idf).setImageBitmap(Base64Image.base64ToBitmap(img.img))
                            }
                            "4" -> {
                                findViewById<ImageView>(R.id.bank).setImageBitmap(Base64Image.base64ToBitmap(img.img))
                            }
                        }
                    }
                    // Shows the fail reason from the report under a fixed heading.
                    findViewById<TextView>(R.id.tv_reason).text = "银联报备未通过，原因如下:\n${report.cupsFailReason}"
                    findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.name).setText(report.accountName)
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.account).setText(report.contactsCertNo)
                    // The address text is the province, city and county names joined with no
                    // separator, as the 202 picker writes it.
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.registeAddr).setText(report.provinceName+report.bigCityName+report.countyName)
                    findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.fullAddress).setText(report.merchAddr)
                    // Same tag and text split as the 201 picker result, so submitReport can send
                    // the saved industry unchanged.
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.mccOne).tag = report.mcc
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.mccOne).text = report.mccName
                    findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.cardNo).setText(report.accountId)
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.area_name).text = "${report.bankProvinceName}${report.bankCityName}"
                    findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.bank_name).text = report.bankName

                    // Area objects are rebuilt from the report, so submitReport sends the saved
                    // codes unless the user picks a new address.
                    province = Area().apply { cityName = report.provinceName; cityCode = report.provinceCode }
                    city = Area().apply { cityName = report.bigCityName; cityCode = report.bigCityCode }
                    county = Area().apply { cityName = report.countyName; cityCode = report.countyCode }
                    // Filling the bank province and city lets the bank picker open at once,
                    // without picking an area first.
                    bankProvince = Area().apply { cityName = report.bankProvinceName; cityCode = report.bankProvince }
                    bankCity = Area().apply { cityName = report.bankCityName; cityCode = report.bankCity }
                    // Saved bank type and branch, sent again unless the bank picker replaces them.
                    bankType = BankType().apply { typeName = report.typeName; typeCode = report.typeCode }
                    subBank = SubBank().apply { bankName = report.bankName; bankCode = report.bankCode }
                }
            }
        ))
    }

    /**
     * 处理拍照的逻辑
     */
    private fun processCapturedPhoto() {
        // File work runs on a background thread; decoding and upload then go back to the UI
        // thread, where the loading indicator is hidden.
        showLoading()
        Thread {
            val sdf = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            // The name follows the yyyyMMdd_HH_mm_ss pattern, so two photos taken in the same
            // second get the same name.
            val name = String.format("IMG_%s.jpg", sdf.format(Date()))
            val newFile = File(photoFile?.parentFile, name)
            // 文件按拍照时间重命名
            if (!newFile.exists()) {
                // The file is renamed only when no file has the new name yet; if one exists or the
                // rename fails, photoFile keeps its old name.
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            // Makes the photo visible to the media scanner.
            ImageScanner.scanFile(this@C1UnionReportAct, photoFile)
            // This Uri is used only when photoFile has no path, as the source for the compressed
            // bitmap.
            val uri = FileUriUtil.getUriForFile(this@C1UnionReportAct, photoFile)
            runOnUiThread {
                hideLoading()
                // With a path the bitmap is read from the file and rotated; with none it is made
                // by compressing from the Uri.
                val bitmap: Bitmap = if (photoFile != null && !photoFile?.absolutePath.isNullOrEmpty()) {
                    Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                } else {
                    Base64Image.ImageSizeCompress(this@C1UnionReportAct, uri)
                }
                encodeAndUpload(photoType, bitmap)
            }
        }.start()
    }


    /**
     * 处理拍照的逻辑
     */
    private fun processPhotoForQ() {
        showLoading()
        Thread {
            // The content query runs on the background thread; null means the resolver gave no
            // cursor.
            val photoPath = getPathFromUri(photoUri)
            if (photoPath == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
                return@Thread
            }
            runOnUiThread {
                hideLoading()
                // An empty path means the cursor had no rows, so the bitmap is compressed from
                // photoUri instead.
                val bitmap: Bitmap = if (photoPath.isNotEmpty()) {
                    Base64Image.autoRotateBitmap(photoPath)
                } else {
                    Base64Image.ImageSizeCompress(this@C1UnionReportAct, photoUri)
                }
                encodeAndUpload(photoType, bitmap)
            }
        }.start()
    }


    /**
     * 提交银联报备申请
     */
    private fun submitReport() {
        // A token is fetched first, and the form is read and sent only in its success callback.
        TokenManager.getInstance().getToken(this, "81", object : ResultCallback {
            override fun onSuccess(result: Any?) {
                val token = result as Token
                val params = mutableMapOf<String, Any>()

                params["merchantId"] = AppConfig.merchantInformation.merchId
                params["token"] = token.token
                params["address"] = findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.fullAddress).text.toString()
                // If no area is set, the safe call gives null, and toString turns it into the text
                // "null"; the bank type and bank fields below behave the same way.
                params["provinceCode"] = province?.cityCode.toString()
                params["cityCode"] = city?.cityCode.toString()
                params["countyCode"] = county?.cityCode.toString()
                params["mccName"] = findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.mccOne).text.toString()
                // If no industry was picked or loaded the tag is null and an empty string is sent.
                params["mcc"] = (findViewById<View>(R.id.blockUnion).findViewById<TextView>(R.id.mccOne).tag ?: "").toString()
                params["accountId"] = findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.cardNo).text.toString()
                params["accountName"] = findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.name).text.toString()
                params["typeCode"] = bankType?.typeCode.toString()
                params["typeName"] = bankType?.typeName.toString()
                params["bankCode"] = subBank?.bankCode.toString()
                params["bankName"] = subBank?.bankName.toString()
                // Holds the images from loadReportInfo and each image uploaded since, in the order
                // they were added.
                params["imageList"] = ImageContainer.OCRList

                addDisposable(NetWorks.updateReportInfo(params,
                    object : CommDataObserver<CommonData>(this@C1UnionReportAct) {
                        override fun onSuccess(data: CommonData) {
                            // The shared image list is cleared only after the server accepts the
                            // report; on failure it is kept for a retry.
                            ImageContainer.clear()
                            showToast("提交成功")
                            finish()
                        }
                    }))
            }
        })
    }

    /**
     * 打开相机对象
     */
    private fun openCamera() {
        try {
            // Takes focus off every EditText in the layout before the camera opens.
            clearFocusRecursively(findViewById<ConstraintLayout>(R.id.constrain))
            // Android 10 and later get a Uri and older versions get a File; handleCameraResult
            // checks the version the same way to pick the matching path.
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, photoType)
            } else {
                photoFile = ToolUtil.takePhoto(this, photoType)
            }
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }


    /**
     * 触发选择，城市，银行
     */
    private fun startPickerActivity(clz: Class<*>, type: Int) {
        // Every picker reports back with 101. Type 1 is the bank picker and gets the chosen bank
        // province and city as extras. Type 2, the area picker, gets none.
        val intent = Intent(this, clz)
        if (type == 1) {
            val extras = Bundle()
            extras.putSerializable("merchantCityBank", bankCity)
            extras.putSerializable("merchantProvinceBank", bankProvince)
            intent.putExtras(extras)
        }
        startActivityForResult(intent, 101)
    }


    /**
     * 递归将所有的View都失去焦点，进一步隐藏虚拟键盘
     */
    private fun clearFocusRecursively(viewGroup: ViewGroup) {
        // Goes through the children in order; view groups are searched recursively and only
        // EditText focus is cleared.
        val count = viewGroup.childCount
        for (i in 0..count) {
            val view = viewGroup.getChildAt(i)
            if (view is ViewGroup) {
                clearFocusRecursively(view)
            } else {
                if (view is EditText) {
                    view.clearFocus()
                }
            }
        }
    }


    /**
     * 处理拍照的逻辑
     */
    private fun handleCameraResult(data: Intent?, photoType: Int) {
        if (ToolUtil.isAndroidQ()) {
            //Android 10
            processPhotoForQ()
        } else {
            // Before Android 10 the photo must exist as a regular file at photoFile.
            if (photoFile != null && photoFile!!.isFile) {
                processCapturedPhoto()
            } else {
                // Before Android 10 the camera must have written photoFile. Otherwise the user is
                // told it is missing.
                showToast("拍照保存的图片不存在")
            }
        }
    }

    /**
     * 数据转换
     */
    private fun encodeAndUpload(type: Int, bitmap: Bitmap) {
        // Line breaks are removed from the Base64 text, so the same string goes to the upload and
        // to OCR.
        val encodedImage = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
        uploadFile(type, encodedImage, bitmap)
    }


    /**
     * 上传图片
     */
    private fun uploadFile(type: Int, encodedImage: String, bitmap: Bitmap) {
        // A separate token is fetched for each upload; the file is sent only in its success
        // callback.
        TokenManager.getInstance().getToken(this, "68", object : ResultCallback {
            override fun onSuccess(result: Any?) {
                val token = result as Token
                val params = mapOf(
                    Pair("fileExtension", "jpg"),
                    Pair("token", token.token),
                    Pair("fileData", encodedImage)
                )
                addDisposable(NetWorks.fileUpload(params,
                    object : CommDataObserver<IdCardInfo>(this@C1UnionReportAct) {
                        override fun onSuccess(info: IdCardInfo) {
                            // The server file id is stored under the photo kind as text, for
                            // example type 4 gives "4", so submitReport sends it.
                            ImageContainer.addOCR(IntoOCRNetImage(type.toString(), info.id, ""))
                            when (type) {
                                2 -> { // 正面
                                    findViewById<ImageView>(R.id.idz).setImageBitmap(bitmap)
                                    // The preview and OCR start only after the upload succeeds;
                                    // the front side is sent as card type 1 and the back side as
                                    // card type 2.
                                    recognizeIdCard(1, encodedImage)
                                }

                                3 -> {
                                    findViewById<ImageView>(R.id.idf).setImageBitmap(bitmap)
                                    recognizeIdCard(2, encodedImage)
                                }
                                4 -> {
                                    findViewById<ImageView>(R.id.bank).setImageBitmap(bitmap)
                                    recognizeBankCard(encodedImage)
                                }
                            }
                        }
                    }))
            }
        })
    }


    /**
     * 身份证识别
     */
    private fun recognizeIdCard(type: Int, photo: String) {
        // The same Base64 text that was uploaded is sent with the card side and the decrypted
        // mobile number.
        val params = mapOf(
            Pair("photo", photo),
            Pair("cardType", type.toString()),
            Pair("mobile", mobile)
        )
        addDisposable(NetWorks.idCardOCR(params,
            object : CommDataObserver<IdCardInfo>(this) {
                override fun onSuccess(info: IdCardInfo?) {
                    // A null response shows nothing and leaves the form unchanged.
                    info?.run {
                        showToast("识别成功")
                        // An empty recognized name keeps what the user already typed; only ID card
                        // OCR writes the name field.
                        val name = if (StringUtils.isEmpty(info.name)) {
                            findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.name).text.toString()
                        } else {
                            info.name
                        }
                        findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.name).setText(name)
                    }
                }
            }
        ))
    }


    /**
     * 银行卡识别
     */
    private fun recognizeBankCard(photo: String) {
        // Same request shape as ID card OCR, without a card type.
        val params = mapOf(
            Pair("photo", photo),
            Pair("mobile", mobile)
        )
        addDisposable(NetWorks.bankCardOCR(params,
            object : CommDataObserver<BankCardInfo>(this) {
                override fun onSuccess(info: BankCardInfo?) {
                    info?.run {
                        showToast("识别成功")

                        // An empty recognized card number keeps the number already in the field.
                        val cardNo = if (StringUtils.isEmpty(info.cardNo)) {
                            findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.cardNo).text.toString()
                        } else {
                            info.cardNo
                        }
                        findViewById<View>(R.id.blockUnion).findViewById<EditText>(R.id.cardNo).setText(cardNo)

                    }
                }
            }
        ))
    }

    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        // Copies the list into an array, which ActivityCompat.requestPermissions takes.
        val permissionArray = arrayOfNulls<String>(permissions.size)
        for (i in permissions.indices) {
            permissionArray[i] = permissions[i]
        }
        ActivityCompat.requestPermissions(this, permissionArray, requestCode)
    }

    private fun getPathFromUri(uri: Uri?): String? {
        val projections: Array<String> = ToolUtil.getProjections()
        // Column 1 of the first row is read as the path, so the projections must put the path
        // column second.
        val cursor: Cursor? = contentResolver.query(uri!!, projections, null, null, null)
        return if (cursor != null) {
            var path = ""
            if (cursor.moveToFirst()) {
                // No rows leaves the empty string, which processPhotoForQ treats as no path and
                // falls back to the Uri.
                path = cursor.getString(1)
            }
            cursor.close()
            path
        } else {
            null
        }
    }

    /**
     * 防止重复点击：距上次点击不足 time 毫秒时忽略，可勾选控件除外
     */
    private fun <T : View> T.clickWithTrigger(time: Long, block: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks closer than time milliseconds to the last recorded one are dropped; with time
            // 2000, a click 1500 ms later is ignored and one 2500 ms later runs. Checkable views
            // always run.
            if (currentTimeMillis - ClickUtils.getClickTime(this) > time || this is Checkable) {
                ClickUtils.setClickTime(this, currentTimeMillis)
                block(this)
            }
        }
    }
}
