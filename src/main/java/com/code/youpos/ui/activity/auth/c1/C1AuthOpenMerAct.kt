/*
 * Collects a merchant's business details and up to three shop photos, then submits them to open
 * the merchant account. onCreate wires debounced click handlers, and each one either launches a
 * picker activity or starts a photo capture. onActivityResult stores what comes back in fields and
 * on-screen views. Photos go camera or gallery, then Bitmap, then Base64, then a token-authorised
 * upload, and the returned id is appended to the shared ImageContainer list. The next button reads
 * those fields and ImageContainer to build the addBasicInfo request. ImageContainer is cleared
 * both after a successful submit and when the user leaves for the login screen.
 */
package com.code.youpos.ui.activity.auth.c1

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import android.view.View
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
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoOCRNetImage
import com.code.youpos.common.bean.MerOpenAccount
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.MerchantMCC
import com.code.youpos.common.bean.Profession
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.login.LoginAndRegActivity
import com.code.youpos.ui.activity.mine.SelectedProfessionActivity
import com.code.youpos.ui.activity.mine.SelectedAreaActivity
import com.code.youpos.ui.activity.registernew.TradeTypeAct
import com.code.youpos.ui.activity.scan.ScanActivity
import com.code.youpos.ui.activity.scan.ScanPathUtil
import com.code.youpos.ui.view.listener.ItemSelectListener
import com.code.youpos.ui.view.StepLineView
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.LocationHelper
import com.code.youpos.util.SpanHelper
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class C1AuthOpenMerAct :BaseActivity() {

    // 101门头照 26经营场所照 27收银台 -1扫码
    private var pictureType = 0
    /**
     * Request code for the gallery picker; onActivityResult compares it with a when branch, so it
     * must differ from 201 to 204.
     */
    private var pickImageRequestCode = 200
    /**
     * Set only on Android Q and later, by ToolUtil.takePhotoForQ; processPhotoUri reads it once
     * the camera returns.
     */
    private var photoUri: Uri? = null
    /**
     * Set only before Android Q, by ToolUtil.takePhoto; processPhotoFile may replace it with a
     * renamed file.
     */
    private var photoFile: File? = null

    /**
     * Selections returned by the picker activities; the next handler dereferences them with !!,
     * while validateForm only checks the displayed text.
     */
    private var mcc: MerchantMCC? = null
    private var merchantProvince: Area? = null
    private var merchantCity: Area? = null
    private var merchantArea: Area? = null
    private var profession: Profession? = null
    //定位
    private var locationHelper: LocationHelper? = null
    /**
     * Consumes both the down and up events of the back key, but only the up event calls
     * onBackPressed, so one press opens the exit dialog once and never closes the screen directly.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so a cancelled camera or picker leaves every field and
        // ImageContainer unchanged.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                // 201 comes from the mccOne click (TradeTypeAct); the returned MerchantMCC is kept
                // for the request and its name is shown.
                201 ->{
                    if(data?.extras != null){
                        mcc = data.extras?.getSerializable("mcc") as MerchantMCC?
                        findViewById<TextView>(R.id.mccOne).text = mcc?.mccName
                    }
                }
                // 202 comes from the address click (SelectedAreaActivity with isCountry set); the
                // three levels are concatenated for display, and a missing county adds an empty
                // string.
                202 ->{
                    if(data?.extras != null){
                        merchantProvince = data.extras?.getSerializable("selectedProvince") as Area?
                        merchantCity = data.extras?.getSerializable("selectedCity") as Area?
                        merchantArea = data.extras?.getSerializable("selectedCountry") as Area?
                        findViewById<TextView>(R.id.address).text = merchantProvince?.cityName+ merchantCity?.cityName + (merchantArea?.cityName?:"")
                    }
                }
                // 203 comes from the profession click; if the extra is absent the field becomes
                // null and the next handler falls back to the default code.
                203 ->{
                    if(data?.extras != null){
                        profession = data.extras?.getSerializable("selectedProfession") as Profession?
                        findViewById<TextView>(R.id.profession).text = profession?.name?:""
                    }
                }
                // 204 comes from ScanActivity; the scanned barCode string overwrites the
                // serial-number field.
                204 ->{
                    if(data?.extras != null) {
                        findViewById<EditText>(R.id.tvsnNo).setText(data.extras?.getString("barCode"))
                    }
                }
                pickImageRequestCode ->{
                    // The gallery Uri is resolved to a file path and rotated before upload;
                    // pictureType still holds the slot chosen before the dialog opened.
                    uploadBitmap(pictureType, Base64Image.autoRotateBitmap(ScanPathUtil.getPathFromUri(this,data?.data)))

                }
                else ->{
                    // Any other request code with RESULT_OK is treated as a camera result, so the
                    // camera launch must use a code outside 200 to 204.
                    handleCameraResult();
                }
            }
        }
    }
    override fun onBackPressed() {
        // Routed through the confirm dialog, so confirming clears collected images and goes to
        // login instead of returning to the previous screen.
        showExitDialog()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_c1_auth_openaccount)
        SpanHelper.setClickableSpan(findViewById<TextView>(R.id.tvYinsi), "我已阅读并同意", com.code.ldposyou.R.color.c_C8A063)
        // Marks this form as step 3 in the progress line.
        findViewById<StepLineView>(R.id.stepview).setStep(3)
        //定位
        initLocation()
        //拍摄门头
        val inDoor = findViewById<ImageView>(R.id.inDoor)
            // Each photo tile stores its slot in pictureType before checkAndPickImage, because the
            // later camera, gallery or permission callbacks read the field rather than a
            // parameter. Every handler below ignores a click within 2000 ms of the last accepted
            // one on the same view: accepted at 1000, a tap at 2500 is dropped (1500 ≤ 2000) and
            // one at 3100 passes.
            inDoor.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val currentTime = System.currentTimeMillis()
                    // The Checkable test skips the debounce for views that implement Checkable.
                    if (currentTime - ClickUtils.getClickTime(inDoor) > 2000L || inDoor is Checkable) {
                        ClickUtils.setClickTime(inDoor, currentTime)
                        pictureType = 101
                        checkAndPickImage()
                    }
                }
            })
        //收银台
        val inShouyintai = findViewById<ImageView>(R.id.inshouyintai)
        inShouyintai.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(inShouyintai) > 2000L || inShouyintai is Checkable) {
                    ClickUtils.setClickTime(inShouyintai, currentTime)
                    pictureType = 27
                    checkAndPickImage()
                }
            }
        })
        //经营场所
        val inBuschangsuo = findViewById<ImageView>(R.id.inBuschangsuo)
        inBuschangsuo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(inBuschangsuo) > 2000L || inBuschangsuo is Checkable) {
                    ClickUtils.setClickTime(inBuschangsuo, currentTime)
                    pictureType = 26
                    checkAndPickImage()
                }
            }
        })
        val topView = findViewById<TopView>(R.id.top_view)
        topView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(topView) > 2000L || topView is Checkable) {
                    ClickUtils.setClickTime(topView, currentTime)
                    onBackPressed()
                }
            }
        })
        //扫描
        val btnScan = findViewById<ImageView>(R.id.btn_scan)
        btnScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(btnScan) > 2000L || btnScan is Checkable) {
                    ClickUtils.setClickTime(btnScan, currentTime)
                    // -1 makes checkAndPickImage open the barcode scanner instead of the photo
                    // dialog, after the same permission check.
                    pictureType = -1
                    checkAndPickImage()
                }
            }
        })
        //刷新定位
        val ivLocation = findViewById<ImageView>(R.id.ivLocation)
        ivLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(ivLocation) > 2000L || ivLocation is Checkable) {
                    ClickUtils.setClickTime(ivLocation, currentTime)
                    // Builds a fresh LocationHelper and listener, so the located flag restarts and
                    // the next fix overwrites addressDetail again.
                    initLocation()
                }
            }
        })
        val mccOne = findViewById<TextView>(R.id.mccOne)
        mccOne.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(mccOne) > 2000L || mccOne is Checkable) {
                    ClickUtils.setClickTime(mccOne, currentTime)
                    startActivityForResult(Intent(this@C1AuthOpenMerAct,TradeTypeAct::class.java),201)
                }
            }
        })
        val address = findViewById<TextView>(R.id.address)
        address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(address) > 2000L || address is Checkable) {
                    ClickUtils.setClickTime(address, currentTime)
                    startActivityForResult(
                        Intent(this@C1AuthOpenMerAct, SelectedAreaActivity::class.java)
                        .putExtra("class_name", "省市选择").putExtra("isCountry", true),202)
                }
            }
        })
        val profession = findViewById<TextView>(R.id.profession)
        profession.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(profession) > 2000L || profession is Checkable) {
                    ClickUtils.setClickTime(profession, currentTime)
                    startActivityForResult(Intent(this@C1AuthOpenMerAct, SelectedProfessionActivity::class.java),203)
                }
            }
        })
        // Preset text means the profession check in validateForm passes without a selection; the
        // request then sends the default code.
        findViewById<TextView>(R.id.profession).setText("其他专业技术人员")
        val btnNext = findViewById<Button>(R.id.next)
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - ClickUtils.getClickTime(btnNext) > 2000L || btnNext is Checkable) {
                    ClickUtils.setClickTime(btnNext, currentTime)
                    // Nothing is sent unless every check passes; validateForm shows the first
                    // failing message itself.
                    if(validateForm()){
                        val map = HashMap<String, Any>()
                        // Visibility of layout_morepic, set by loadMerchantInformation, decides
                        // both this flag and whether photos were required in validateForm.
                        map["isUpRecordFlair"] = if((findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility == View.VISIBLE) "1" else "0"  //是否上传门头照、收银台照、经营场所照（"1"上传，"0" 不上传）
                        // Sends the shared list as it stands, holding one entry per successful
                        // upload in this session.
                        map["imageList"] = ImageContainer.OCRList //图片list<Object>（type=101门头照，27收银台照，26经营场所照）
                        map["alipayMerName"] = findViewById<EditText>(R.id.tvAccountName).text.toString().trim() //商户支付宝签约名称
                        map["snNo"] = findViewById<EditText>(R.id.tvsnNo).text.toString().trim()
                        map["mccName"] = mcc!!.mccName
                        map["mcc"] = mcc!!.mcc
                        map["licenseAddr"] = findViewById<EditText>(R.id.addressDetail).text.toString().trim()//营业执照地址，详细地址
                        map["provinceName"] = merchantProvince!!.cityName
                        map["provinceCode"] = merchantProvince!!.cityCode
                        map["cityName"] = merchantCity!!.cityName//城市
                        map["cityCode"] = merchantCity!!.cityCode
                        map["countyName"] = merchantArea!!.cityName//区域名称
                        map["countyCode"] = merchantArea!!.cityCode//区域code
                        // Falls back to a fixed code when no profession came back from the picker.
                        map["profession"] = if(null == this@C1AuthOpenMerAct.profession) "29900" else this@C1AuthOpenMerAct.profession!!.code  //商户对应的职业
                        map["workplace"] = findViewById<EditText>(R.id.companyDetail).text.toString().trim() //商户的工作单位名称

                        addDisposable(
                            NetWorks.addBasicInfo(map,object :
                                CommDataObserver<MerOpenAccount>(this@C1AuthOpenMerAct) {
                                // Clears the shared image list before leaving so a later session
                                // starts empty, then replaces this screen with the result screen.
                                override fun onSuccess(data: MerOpenAccount?) {
                                    ImageContainer.clear();
                                    showToast("基本信息上传成功")
                                    openActivity(C1AuthResultAct::class.java)
                                    finish()
                                }
                            })
                        )
                    }
                }
            }
        })
        loadMerchantInformation()
    }
    //定位
    private fun initLocation() {
        // Replaces any earlier helper reference; the stop call inside reads the field, so it stops
        // whichever helper was assigned last.
        locationHelper = LocationHelper(this, object : LocationHelper.LocationListener {
            // Per-listener guard: only the first non-error fix writes the address, even if more
            // callbacks arrive before the stop takes effect.
            var located = false
            override fun onReceiveLocation(location: BDLocation) {
                // Any result other than TypeServerError stops the helper. TypeServerError only
                // shows a toast and leaves it running.
                if (location.locType != BDLocation.TypeServerError) {
                    if (locationHelper != null) {
                        locationHelper!!.stop()
                    }

                    if (!located) {
                        located = true
                        findViewById<EditText>(R.id.addressDetail).setText(location.addrStr)
                        // Moves the cursor to the end of the filled address so editing continues
                        // after it.
                        Selection.setSelection(
                            findViewById<EditText>(R.id.addressDetail).text,
                            findViewById<EditText>(R.id.addressDetail).text.toString().length
                        )
                    }
                } else {
                    showToast("地址获取失败，请退出重试！")
                }
            }
        })
    }
    //拍照
    private fun processPhotoFile() {
        // Renaming and media scanning run on a worker thread; decoding and upload return to the UI
        // thread because uploadBitmap ends in view updates.
        showLoading()
        Thread(Runnable {
            val sdf = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            // Timestamped name to the second, e.g. IMG_20240101_09_05_07.jpg style; if that name
            // already exists the rename is skipped and the original file is kept.
            val fileName = String.format("IMG_%s.jpg", sdf.format(Date()))
            val newFile = File(photoFile?.parentFile, fileName)
            if (!newFile.exists()) {
                // photoFile is only updated when the rename succeeds, so a failed rename still
                // uploads the original file.
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // Decodes only the image bounds, without loading pixels.
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            // Registers the file with the media scanner so it appears in the gallery.
            ImageScanner.scanFile(this, photoFile)
            val photoUri = FileUriUtil.getUriForFile(this, photoFile)
            runOnUiThread(object : Runnable {
                override fun run() {
                    hideLoading()
                    // Uses the file path when present, otherwise falls back to compressing from
                    // the content Uri.
                    val bitmap = if (photoFile != null && !photoFile?.absolutePath.isNullOrEmpty())
                            Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                        else Base64Image.ImageSizeCompress(this@C1AuthOpenMerAct, photoUri)
                    uploadBitmap(pictureType, bitmap)
                }
            })
        }).start()

    }
    /**
     * Android Q path: resolves the camera Uri to a file path off the main thread, then builds and
     * uploads the bitmap on the UI thread.
     */
    private fun processPhotoUri() {
        showLoading()
        Thread(Runnable {
            val photoPath = queryImagePath(photoUri)
            // null means the query returned no cursor, and the user is told the photo is missing;
            // an empty string means the cursor had no row, and the Uri fallback below is used.
            when (photoPath) {
                null -> {
                    Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                    runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
                }
                else -> {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            hideLoading()
                            val bitmap = if (!photoPath.isNullOrEmpty())
                                Base64Image.autoRotateBitmap(photoPath)
                            else Base64Image.ImageSizeCompress(this@C1AuthOpenMerAct, photoUri)
                            uploadBitmap(pictureType, bitmap)
                        }
                    })
                }
            }
        }).start()

    }
    /**
     * The version branch decides which of photoUri or photoFile is filled; handleCameraResult
     * later uses the same test to read the matching one.
     */
    private fun openCamera() {
        try {
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, pictureType);
            } else {
                photoFile = ToolUtil.takePhoto(this, pictureType);
            }
        }catch (e:Exception){
            showToast("请设置访问相机的权限！")
        }
    }
    /**
     * Must follow the same isAndroidQ branch as openCamera, since each path only has its own field
     * set.
     */
    private fun handleCameraResult() {
        // On older versions a missing or non-file photoFile is reported to the user.
        if (ToolUtil.isAndroidQ())
            processPhotoUri()
        else if (photoFile != null && photoFile!!.isFile)
            processPhotoFile()
        else
            showToast("拍照保存的图片不存在")
    }

    private fun checkAndPickImage() {
            // All permissions the checker knows are tested on each call; when any is denied, a
            // rationale is shown and the request is made only after the user confirms.
            var deniedPermissions = permissionChecker.findDeniedPermissions(*permissionChecker.permissions)
            if (deniedPermissions.isNotEmpty()) {
                permissionChecker.requestWithRationale(
                    this,
                    "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                    object : PermissionsChecker.PermissionCallback {
                        override fun onConfirm() {
                            requestPermissions(deniedPermissions, permissionRequestCode)
                        }
                    })
                // Returns without acting; onRequestPermissionsResult calls this method again on a
                // grant, and pictureType still holds the original choice.
                return
            }
        if(pictureType == -1) startActivityForResult(Intent(this, ScanActivity::class.java), 204)
        else {
            // Prepares the app's directory before either the camera or gallery choice runs.
            AppUtils.prepareDir()
            val items = ArrayList<String>()
            items.add("相机拍照")
            items.add("从手机相册中选择")

            val dialog = BottomRecyclerDialog.newInstance(items)
            dialog.setOnItemSelectListener(object : ItemSelectListener<Any?> {
                override fun onItemSelected(itemData: Any?) {
                    // The selected item is matched by its label text, so labels here and in items
                    // must stay identical.
                    if(itemData == "相机拍照"){
                        openCamera()
                    }else if(itemData == "从手机相册中选择"){
                        pickFromGallery()
                    }
                }
            })
            dialog.show(supportFragmentManager, "")
        }

    }

    /**
     * Checks run top to bottom and the first blank field wins; with both serial number and address
     * empty, only the serial-number message appears.
     */
    private fun validateForm():Boolean{
        var errMsg = ""
        when {
            findViewById<EditText>(R.id.tvsnNo).text.toString().isBlank() -> errMsg = "请输入或扫描机器背后的条形码"
            findViewById<TextView>(R.id.mccOne).text.toString().isBlank() -> errMsg = "请选择一级MCC"
            findViewById<TextView>(R.id.address).text.toString().isBlank() -> errMsg = "请选择省市区"
            findViewById<EditText>(R.id.addressDetail).text.toString().isBlank() -> errMsg = "请输入详细地址"
            findViewById<TextView>(R.id.profession).text.toString().isBlank() -> errMsg = "请选择职业"
            findViewById<EditText>(R.id.companyDetail).text.toString().isBlank() -> errMsg = "请输入公司名称"
            (findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility == View.VISIBLE
                    && !ImageContainer.existOcr("101") -> errMsg ="请拍摄门头照照片"  //门头照
            (findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility == View.VISIBLE
                    && !ImageContainer.existOcr("27") -> errMsg ="请拍摄收银台照片"    //收银台照
            (findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility == View.VISIBLE
                    && !ImageContainer.existOcr("26") -> errMsg ="请拍摄经营场所照片"    //经营场所照
        }
        if(!errMsg.isBlank()){
            showToast(errMsg)
            return false
        }
        return true
    }
    //退出时提示并返回登录页
    fun showExitDialog() {
        // Confirming clears the shared image list, opens the login screen and finishes; cancel
        // leaves the form as it is.
        DialogUtils.showConfirmDialog(
            this,
            "温馨提示",
            getString(com.code.ldposyou.R.string.enterprise_tologin),
            "取消",
            "确定",
            object : ConfirmDialog.ActionDialogListener {
                override fun onClick() {
                    ImageContainer.clear();
                    openActivity(LoginAndRegActivity::class.java)
                    finish()
                }
            })
    }

    ////////////////////////////////////////////////////////辅助方法
    public fun getPhotoUri():Uri?{
        return photoUri
    }
    /**
     * Called at the end of onCreate; until the response arrives, layout_morepic keeps its
     * layout-defined visibility. A status of "1" shows the extra photo section and any other value
     * hides it, which switches off both the photo checks and the upload flag.
     */
    fun loadMerchantInformation(){
        addDisposable(
            NetWorks.Information(null,object : CommDataObserver<MerchantInformation>(this,false){
                override fun onSuccess(information: MerchantInformation) {
                    if(information.microAddOpenStatus == "1"){
                        (findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility = (View.VISIBLE)
                    }
                    else
                    { (findViewById<ConstraintLayout>(R.id.layout_morepic)).visibility = (View.GONE) }
                }
            })
        )
    }
    /**
     * Lazy so the checker is built on first use, after the activity exists.
     */
    private val permissionChecker by lazy { PermissionsChecker(this) }
    /**
     * Passed to the system request and back to the checker to recognise the result.
     */
    private val permissionRequestCode = 122

    /**
     * 从相册选取
     */
    fun pickFromGallery() {
        // ACTION_PICK with an image type; the result returns under pickImageRequestCode.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, pickImageRequestCode)
    }

    private fun uploadBitmap(type: Int, bitmap: Bitmap) {
        // Newlines are stripped from the Base64 text, so the fileData field holds the encoded
        // image with no line breaks.
        val fileData = Base64Image.smallBitmapToString(bitmap).replace("\n", "")
        uploadImage(type,fileData,bitmap)
    }
    private fun uploadImage(type: Int,fileData: String,bitmap: Bitmap,){
        // A token is fetched for each upload and the result is cast to Token. The photo is
        // recorded and shown only after the upload returns a non-null id.
        TokenManager.getInstance().getToken(this, "68", object : ResultCallback {
            override fun onSuccess(result: Any?) {
                val params = mapOf(
                    "fileExtension" to "jpg",
                    "token" to (result as Token).getToken(),
                    "fileData" to fileData
                )
                addDisposable(
                    NetWorks.fileUpload(
                        params,
                        object : CommDataObserver<IdCardInfo>(this@C1AuthOpenMerAct) {
                            override fun onSuccess(info: IdCardInfo?) {
                                if (info != null) {
                                    showToast("上传成功")
                                    // Appends the slot (as text) and the server id; validateForm
                                    // and the next handler read this list.
                                    ImageContainer.addOCR(IntoOCRNetImage(type.toString(),info.id))
                                    // Only slots 101, 27 and 26 map to a preview view; other types
                                    // are recorded but shown nowhere.
                                    when(type) {
                                        101 -> findViewById<ImageView>(R.id.inDoor).setImageBitmap(bitmap)
                                        27 -> findViewById<ImageView>(R.id.inshouyintai).setImageBitmap(bitmap)
                                        26 -> findViewById<ImageView>(R.id.inBuschangsuo).setImageBitmap(bitmap)
                                    }
                                }
                            }

                        }
                    )
                )
            }
        })
    }

    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
    }
    /*query the file path of an Uri*/
    private fun queryImagePath(photoUri: Uri?): String? {
        val projections = ToolUtil.getProjections()
        val cursor = contentResolver.query(
            photoUri!!,
            projections,
            null,
            null,
            null
        )
        if (cursor != null) {
            var path: String
            // An empty cursor yields "", which callers treat as no path and fall back to the Uri.
            path = if (cursor.moveToFirst()) {
                cursor.getString(1)
            } else {
                ""
            }
            cursor.close()
            return path
        }
        return null
    }
    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // Only RESULT_GRANTED retries the pending pick or scan; other results do nothing further
        // here.
        if (permissionChecker.handleRequestPermissionsResult(
                this,
                requestCode,
                permissions, grantResults
            ) == PermissionsChecker.RESULT_GRANTED
        ) {
            checkAndPickImage()
        }
        // Always forwarded to the base class after the checker has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
