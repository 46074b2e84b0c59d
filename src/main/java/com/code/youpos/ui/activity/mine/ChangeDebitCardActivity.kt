/*
 * Lets the merchant rebind the settlement debit card by photographing it, sending the photo for
 * OCR to fill the card number, then submitting the number, phone and chosen bank. onCreate sets
 * the layout, and initView wires the click listeners and starts two loads: one fills the account
 * name and one stores merchant information in AppConfig for later OCR calls. openCamera launches
 * the camera with request code 1, keeping photoUri on Android Q or the photo file otherwise.
 * onActivityResult routes that result to processCameraPhotoQ or processCameraPhoto, which hand a
 * bitmap to applyPhotoBitmap on the UI thread. Request code 101 brings back area or bank
 * selections, and commit submits only after validateInput passes.
 */
package com.code.youpos.ui.activity.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.MerchInfo
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.SubBank
import com.code.youpos.util.AppConfig
import com.code.youpos.util.Base64Image
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.ContentAndSpaceEditText
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChangeDebitCardActivity : BaseActivity() {

    /**
     * Province and city come back from a selection result of type "1" and are handed back to the
     * selector by startSelectActivity when type is 1.
     */
    private var selectedProvince: Area? = null
    private var selectedCity: Area? = null
    /**
     * Both are filled together from a selection result of type "2", subBank first; validateInput
     * checks bankType and submitSettlementCard reads the code and name from subBank.
     */
    private var bankType: BankType? = null
    private var subBank: SubBank? = null
    /**
     * Set by openCamera on Android Q; onActivityResult takes the Q path only when it is non-null.
     */
    var photoUri: Uri? = null//uri
    /**
     * Camera target file before Android Q; processCameraPhoto may point it at a renamed file.
     */
    private var photo: File? = null//拍照file
    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this@ChangeDebitCardActivity)
    }

    private fun initView() {
        val  area = findViewById<RelativeLayout>(R.id.rl_area_)
        area.setOnClickListener(AreaClickListener(area,2000,this))
        val  bank = findViewById<RelativeLayout>(R.id.rl_bank)
        bank.setOnClickListener(BankClickListener(bank,2000,this))
        val  next = findViewById<Button>(R.id.next_step)
        next.setOnClickListener(NextStepClickListener(next,2000,this))

        val idz =  findViewById<ImageView>(R.id.idz)
        idz.setOnClickListener(IdCardClickListener(idz,2000,this))
        // Both requests start at creation; the second fills AppConfig.merchantInformation, whose
        // mobile recognizeBankCard sends with each OCR request.
        loadMerchInfo()
        loadMerchantInformation()
    }


    /**商户信息
     *
     */
    private fun loadMerchInfo() {
        addDisposable(
            NetWorks.MerchInfo(
                null,
                object : CommDataObserver<MerchInfo>(this@ChangeDebitCardActivity, false) {
                    override fun onSuccess(merchantInfo: MerchInfo) {
                        // When StringUtils.isEmpty reports the name empty, the label is set to
                        // empty text.
                        if (!StringUtils.isEmpty(merchantInfo.accountName)) {
                            findViewById<TextView>(R.id.card_name_).text =
                                merchantInfo.accountName
                        } else {
                            findViewById<TextView>(R.id.card_name_).text = ""
                        }
                    }
                })
        )


    }

    /**
     * Set only by applyPhotoBitmap, so validateInput rejects commit until a card photo has been
     * taken and decoded.
     */
    private var photoBitmap: Bitmap? = null

    /**
     * 重新绑定结算卡
     */
    fun commit() {
        // No request is sent when validation fails.
        if (validateInput()) {
            submitSettlementCard()

        }
    }

    /**
     * 保存银行卡信息
     */
    private fun submitSettlementCard() {

        val map = HashMap<String, String>()
        map["trxTyp"] = "0201"
        // Trimming every char up to a space matches validateInput, so the value sent is the same
        // 11 characters that were checked.
        map["accountMobile"] = findViewById<EditText>(R.id.iphone_no).text.toString().trim { it <= ' ' }
        // Spaces in the card field are removed, e.g. "1234 5678 9012" is sent as "123456789012".
        map["accountCardNo"] = findViewById<ContentAndSpaceEditText>(R.id.card_no).text.toString().replace(" ".toRegex(), "")
        // subBank is assigned just before bankType in onActivityResult, so passing validateInput's
        // bankType check means these assertions find a value.
        map["bankCode"] = subBank!!.bankCode
        map["bankName"] = subBank!!.bankName
        addDisposable(
            NetWorks.EditSettlementCard(
                map,
                object : CommDataObserver<CommonData>(this@ChangeDebitCardActivity) {
                    // Success shows a message and closes the screen; failures are not handled
                    // here.
                    override fun onSuccess(commonData: CommonData) {
                        showMessage("更换成功！")
                        finish()
                    }
                })
        )
    }

    /**
     * 验证
     *
     */
    private fun validateInput(): Boolean {
        // Checks run in a fixed order and the first failure returns false: photo, card number,
        // 11-character phone, then bank.
        if (photoBitmap == null) {
            showMessage("请拍摄银行卡照片")
            return false
        }
        // isBankCardValid decides the card number; this method shows no message of its own for
        // that failure.
        if (!findViewById<ContentAndSpaceEditText>(R.id.card_no).isBankCardValid()) {
            return false
        } else {
            val iphone_no =
                findViewById<EditText>(R.id.iphone_no).text.toString().trim { it <= ' ' }
            // Only the length is checked after trimming, so " 12345678901 " passes while a
            // 10-character entry fails; the characters are not checked to be digits.
            if (iphone_no.length != 11) {
                showMessage("请输入11位手机号码！")
                return false
            }
        }
        if (bankType == null) {
            showMessage("请选择所属银行")
            return false
        }
        return true
    }

    private fun loadMerchantInformation() {
        addDisposable(
            NetWorks.Information(
                null,
                object : CommDataObserver<MerchantInformation>(this@ChangeDebitCardActivity, false) {
                    override fun onSuccess(information: MerchantInformation) {
                        // recognizeBankCard reads the mobile number from this stored value.
                        AppConfig.merchantInformation = information
                    }

                })
        )
    }

    /**
     * Handles the pre-Q camera result: on a worker thread it renames the photo to a timestamped
     * name, scans it and builds a content uri, then decodes and applies the bitmap on the UI
     * thread.
     */
    private fun processCameraPhoto() {
        showLoading()
        Thread(Runnable {
            val format = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            // Names are built to the second, so a second photo within the same second finds the
            // name taken and keeps its old file.
            val name = String.format("IMG_%s.jpg", format.format(Date()))
            val newPhoto = File(photo?.parentFile, name)
            // The rename happens only when the new name is free and photo exists; otherwise photo
            // keeps its old path and later steps use that.
            if (!newPhoto.exists() && photo != null && photo!!.renameTo(newPhoto)) {
                photo = newPhoto
            }
            val option = BitmapFactory.Options()
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photo?.absolutePath, option)
            //这里开始扫描图片
            ImageScanner.scanFile(this@ChangeDebitCardActivity, photo)
            val uri = FileUriUtil.getUriForFile(this@ChangeDebitCardActivity, photo)
            runOnUiThread {
                hideLoading()
                //显示图片
                val bitmap: Bitmap =
                    if (photo != null) {
                        val path = photo?.absolutePath
                        // A real path goes through autoRotateBitmap. Otherwise the image is
                        // decoded and compressed from the content uri.
                        if (!path.isNullOrEmpty()) {
                            Base64Image.autoRotateBitmap(photo?.absolutePath)
                        } else {
                            Base64Image.ImageSizeCompress(this@ChangeDebitCardActivity, uri)
                        }
                    } else {
                        // Without a photo file, the image is decoded from the content uri instead.
                        Base64Image.ImageSizeCompress(this@ChangeDebitCardActivity, uri)
                    }
                applyPhotoBitmap(bitmap)

            }
        }).start()
    }

    /**
     * Android Q 拍照回调
     */
    private fun processCameraPhotoQ() {
        showLoading()
        Thread(Runnable {
            // The file path is looked up from photoUri off the UI thread.
            val path: String? = getRealPathFromUri(photoUri)
            // A null path, meaning the query returned no cursor, ends the work with only the
            // loading indicator hidden.
            if (path == null) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Runnable
            }
            runOnUiThread {
                hideLoading()
                val bitmap: Bitmap =
                    if (path.isNotEmpty()) {
                        Base64Image.autoRotateBitmap(path)
                    } else {
                        Base64Image.ImageSizeCompress(this@ChangeDebitCardActivity, photoUri)
                    }
                applyPhotoBitmap(bitmap)
            }
        }).start()
    }

    /**
     * 开启相机 获取图片
     */
    @SuppressLint("NewApi")
    fun openCamera() {
        //请求相机权限
        try {
            // Missing permissions are requested with code 120; onRequestPermissionsResult calls
            // openCamera again once they are granted.
            if (checker.lacksPermissions(*checker.permissions)) {
                requestPermissions(checker.permissions, 120)
            } else {
                if (ToolUtil.isAndroidQ()) {
                    // Both camera launches use request code 1, which onActivityResult routes to
                    // the photo handlers.
                    photoUri = ToolUtil.takePhotoForQ(this, 1)
                } else {
                    photo = ToolUtil.takePhoto(this, 1)
                }
            }
        } catch (e: Exception) {
            // Any exception from the permission check or camera launch ends in this toast instead
            // of propagating.
            Toast.makeText(
                this,
                "请设置访问相机的权限！",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // On Android Q a non-null photoUri wins; otherwise the photo file must exist as a
                // regular file.
                if (ToolUtil.isAndroidQ() && photoUri != null) {
                    processCameraPhotoQ()
                } else if (photo != null && photo!!.isFile) {
                    processCameraPhoto()
                } else {
                    showMessage("拍照保存的图片不存在")
                }
            } else if (requestCode == 101) {
                // The type extra tells an area result ("1") from a bank result ("2"); any other
                // value changes nothing.
                val bundle = data!!.extras
                if (bundle?.getString("type") == "1") {
                    selectedProvince = bundle!!.getSerializable("selectedProvince") as Area?
                    selectedCity = bundle!!.getSerializable("selectedCity") as Area?
                    findViewById<TextView>(R.id.tv_area_name).text = selectedProvince?.cityName + selectedCity?.cityName

                } else if (bundle?.getString("type") == "2") {
                     subBank = bundle!!.get("selectedSubBank") as SubBank
                    bankType = bundle!!.get("selectedBankType") as BankType
                    findViewById<TextView>(R.id.tv_bank_name).text = subBank?.bankName
                }
            }
        }
    }

    /**
     * Returns column 1 of the first row from the query. It returns "" when there is no row and
     * null when the cursor is null. A null uri throws.
     */
    private fun getRealPathFromUri(uri: Uri?): String? {
        val projections = ToolUtil.getProjections()
        val cursor: Cursor? = contentResolver.query(uri!!, projections, null, null, null)
        if (cursor != null) {
            val path: String = if (cursor.moveToFirst()) {
                val columnIndex = 1
                cursor.getString(columnIndex)
            } else {
                ""
            }
            cursor.close()
            return path
        }
        return null
    }

    /**
     * Stores the bitmap for validateInput, shows it in the photo view and sends a Base64 form of
     * it, with line breaks stripped, for card recognition.
     */
    private fun applyPhotoBitmap(bitmap: Bitmap) {
        photoBitmap = bitmap
        findViewById<ImageView>(R.id.idz).setImageBitmap(bitmap)
        val bitmapString = Base64Image.smallBitmapToString(bitmap)
        recognizeBankCard(bitmapString.replace("\n", ""))
    }

    private fun recognizeBankCard(photo: String) {
        val map = HashMap<String, String>()
        map["photo"] = photo
        map["mobile"] = AppConfig.merchantInformation.getMobile()
        addDisposable(NetWorks.bankCardOCR(map, object :
            CommDataObserver<BankCardInfo>(this@ChangeDebitCardActivity) {
            override fun onSuccess(bankCardInfo: BankCardInfo?) {
                // A null result clears the card number field, so an earlier recognized number does
                // not remain.
                if (bankCardInfo != null) {
                    showMessage("识别成功")
                    findViewById<ContentAndSpaceEditText>(R.id.card_no).setText(bankCardInfo.cardNo)
                } else {
                    findViewById<ContentAndSpaceEditText>(R.id.card_no).setText("")
                }
            }
        }))
    }

    /**
     * When type is 1, the current province and city are passed to the selector. Any other value
     * sends no extras. Both cases use request code 101.
     */
    fun startSelectActivity(cls: Class<*>, type: Int) {
        val intent = Intent(this@ChangeDebitCardActivity, cls)
        if (type == 1) {
            val bundle = Bundle()
                // These keys differ from the selectedProvince and selectedCity keys read back in
                // onActivityResult.
                bundle.putSerializable("merchantCityBank", selectedCity)
                bundle.putSerializable("merchantProvinceBank", selectedProvince)
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, 101)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before initView, since it looks up views by id.
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_change_debitcard)
        initView()

    }


    /**
     * The outcome comes from checker, not from requestCode: a grant retries openCamera and an
     * ask-again result re-requests only the denied permissions with code 120; any other result
     * does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        //返回值
        val result = checker.handleRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        } else if (result == PermissionsChecker.RESULT_ASK_AGAIN) {
            requestPermissions(
                checker.deniedPermissions,
                120
            )
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
