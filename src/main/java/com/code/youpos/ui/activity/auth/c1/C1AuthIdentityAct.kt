/*
 * Runs the first step of merchant identity verification: the user photographs both sides of an ID
 * card and a bank card, picks an area and a bank branch, and then submits. Each photo click stores
 * a photo type and checks permissions before preparing a capture target. onActivityResult then
 * routes the result through a Uri or file path into setOcrImage, which Base64-encodes the image
 * and calls OCR to pre-fill the form. The photo type field and the selected area and bank fields
 * are shared between the click handlers and the result callbacks. submitIdentityAuth copies the
 * form into the reused IntoNet object and, on success, moves on to the face verification screen.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat

import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Area
import com.code.youpos.common.bean.BankCardInfo
import com.code.youpos.common.bean.BankType
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNet
import com.code.youpos.common.bean.SubBank
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.auth.SelectMerTypeAct
import com.code.youpos.ui.activity.mine.SelectedAreaActivity
import com.code.youpos.ui.activity.mine.SelectedBankActivity
import com.code.youpos.ui.view.TimeView.DatePickerView
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.ConfirmDialog
import com.code.youpos.util.Base64Image
import com.code.youpos.util.DatePickerHelper
import com.code.youpos.util.AppUtils
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToastUtil
import com.code.youpos.util.ToolUtil
import com.google.gson.Gson

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Form screen whose submit step requires both ID photos, the bank card photo and the text fields
 * filled. Leaving through back or the title bar always goes through a confirmation dialog.
 */
class C1AuthIdentityAct : BaseActivity() {
  /**
   * Which capture is in progress: 1 is the ID front, 2 the ID back and 3 the bank card. It is set
   * by the click handlers and read again when the photo returns, so a later click replaces the
   * target of any pending capture.
   */
  private var photoType = 0

  /**
   * Filled from the area selector result, or rebuilt from intoNet during submit. The bank selector
   * can only open once both province and city are set.
   */
  private var selectedProvince: Area? = null
  private var selectedCity: Area? = null

  /**
   * Filled from the bank selector result. It supplies typeCode and typeName to intoNet on submit.
   */
  private var selectedBankType: BankType? = null
  private var selectedSubBank: SubBank? = null
  /**
   * Base64 of the ID front image with newlines removed. validateInput treats null or empty as a
   * missing photo.
   */
  private var idFrontBase64: String? = null

  private var idBackBase64: String? = null

  /**
   * Base64 of the bank card image. It is checked by validateInput only after all the ID fields
   * pass.
   */
  private var bankCardBase64: String? = null
  /**
   * Read from the launching intent's "mobile" extra and sent with every OCR request, even when it
   * is null.
   */
  private var mobile: String? = null

  /**
   * Content Uri prepared by openCamera when ToolUtil.isAndroidQ() is true.
   * processCapturedUri reads it back after the capture.
   */
  var photoUri: Uri? = null
    private set
  /**
   * Capture file used when no MediaStore Uri is needed. processCapturedPhoto may replace it with a
   * renamed file.
   */
  private var photoFile: File? = null

  private val permissionsChecker by lazy {
    PermissionsChecker(this)
  }
  /**
   * Created once and reused by every submit, so values from an earlier attempt stay in it and can
   * fill in selections that are still null.
   */
  private val intoNet by lazy { IntoNet() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(com.code.ldposyou.R.layout.activity_c1_auth_step_one)

    // May be null when the extra is absent. It is passed on as is to the OCR maps.
    mobile = intent.getStringExtra("mobile")

    val backAdd = findViewById<ImageView>(R.id.back_add)
    val okAdd = findViewById<TextView>(R.id.ok_add)
    val year = findViewById<DatePickerView>(R.id.year)
    val month = findViewById<DatePickerView>(R.id.month)
    val day = findViewById<DatePickerView>(R.id.day)
    val selectTitle = findViewById<TextView>(R.id.select_title)
    val selectYear = findViewById<FrameLayout>(R.id.select_year)
    val tvStartTime =
        findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime)
    val tvEndTime = findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.endTime)
    // The helper takes the picker views and the two validity TextViews, which recognizeIdCard and
    // submitIdentityAuth later read and overwrite.
    DatePickerHelper(
        this, backAdd, okAdd, year, month, day, selectTitle, selectYear, tvStartTime, tvEndTime
    )

    // 各点击事件在2000ms内只响应一次
    val ivFrontOfIdCard = findViewById<ImageView>(R.id.idz)
    // Each handler keeps its own last click time in ClickUtils. For example, a click at 1000 ms
    // followed by one at 2500 ms gives a 1500 ms gap, which is not above 2000, so the second click
    // is ignored. Checkable views skip this check.
    ivFrontOfIdCard.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(ivFrontOfIdCard) > 2000L || ivFrontOfIdCard is Checkable) {
        ClickUtils.setClickTime(ivFrontOfIdCard, currentTimeMillis)
        //身份证正面
        photoType = 1
        checkPermission()
      }
    }
    val ivReverseOfIdCard = findViewById<ImageView>(R.id.idf)
    ivReverseOfIdCard.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(ivReverseOfIdCard) > 2000L || ivReverseOfIdCard is Checkable) {
        ClickUtils.setClickTime(ivReverseOfIdCard, currentTimeMillis)
        //身份证反面
        photoType = 2
        checkPermission()
      }
    }

    val ivBankCard = findViewById<ImageView>(R.id.bank)
    ivBankCard.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(ivBankCard) > 2000L || ivBankCard is Checkable) {
        ClickUtils.setClickTime(ivBankCard, currentTimeMillis)
        //银行卡
        photoType = 3
        checkPermission()
      }
    }
    // Bank branch selection uses the chosen province and city, so it is blocked with a toast until
    // both are set.
    val llSelectBank = findViewById<View>(R.id.blockBank).findViewById<RelativeLayout>(R.id.bank_s)
    llSelectBank.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(llSelectBank) > 2000L || llSelectBank is Checkable) {
        ClickUtils.setClickTime(llSelectBank, currentTimeMillis)
        //选择开户行
        if (selectedProvince != null && selectedCity != null) {
          startSelectorActivity(SelectedBankActivity::class.java, 1)
        } else {
          showToast("请先选择省市区")
        }
      }
    }
    val tvTitle = findViewById<TopView>(R.id.top_view)
    // Tapping the title bar takes the same route as the back key, which opens the leave dialog.
    tvTitle.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(tvTitle) > 2000L || tvTitle is Checkable) {
        ClickUtils.setClickTime(tvTitle, currentTimeMillis)
        onBackPressed()
      }
    }
    val llSelectArea = findViewById<View>(R.id.blockBank).findViewById<RelativeLayout>(R.id.area_s)
    // The area selector is started with the code 2 only to skip the province and city extras. Its
    // result still arrives under request code 101.
    llSelectArea.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(llSelectArea) > 2000L || llSelectArea is Checkable) {
        ClickUtils.setClickTime(llSelectArea, currentTimeMillis)
        //选择省市区
        startSelectorActivity(SelectedAreaActivity::class.java, 2)
      }
    }

    val btnNext = findViewById<Button>(R.id.finish)
    // Submission only runs when every rule in validateInput passes.
    btnNext.setOnClickListener {
      val currentTimeMillis = System.currentTimeMillis()
      if (currentTimeMillis - ClickUtils.getClickTime(btnNext) > 2000L || btnNext is Checkable) {
        ClickUtils.setClickTime(btnNext, currentTimeMillis)
        //下一步
        if (validateInput()) {
          submitIdentityAuth()
        }
      }
    }
  }

  /**
   * cardType is 1 for the front and 2 for the back, matching photoType. In the callback, each form
   * field keeps its current text whenever OCR returns an empty value for it, so a back-side scan
   * does not clear the name filled in from the front.
   */
  private fun recognizeIdCard(cardType: Int, photo: String) {
    addDisposable(NetWorks.idCardOCR(hashMapOf("photo" to photo, "cardType" to cardType.toString(), "mobile" to mobile),
        object : CommDataObserver<IdCardInfo>(this) {
          override fun onSuccess(data: IdCardInfo?) {
            showToast("识别成功")
            if (data != null) {
              findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.name).setText(
                  if (StringUtils.isEmpty(data.name)) findViewById<View>(R.id.blockId).findViewById<EditText>(
                      R.id.name
                  ).getText().toString() else data.name
              )
              findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.account).setText(
                  if (StringUtils.isEmpty(data.idNo)) findViewById<View>(R.id.blockId).findViewById<EditText>(
                      R.id.account
                  ).getText().toString() else data.idNo
              )
              findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.addr).setText(
                  if (StringUtils.isEmpty(data.address)) findViewById<View>(R.id.blockId).findViewById<EditText>(
                      R.id.addr
                  ).getText().toString() else data.address
              )
              findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime)
                  .text = if (StringUtils.isEmpty(data.validBegin))
                findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime).text.toString()
              else
                data.validBegin
              // Converts the OCR validity begin and end into the text that the end time field
              // shows. If the result is empty, the field keeps its earlier text.
              val endTime: String? =
                  DatePickerHelper.displayEndTime(data.validBegin, data.validEnd)
              findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.endTime).text =
                if (StringUtils.isEmpty(endTime)) findViewById<View>(R.id.blockId).findViewById<TextView>(
                    R.id.endTime
                ).text.toString()
                else endTime
              // Moves focus to the mobile field, which OCR does not fill.
              findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.mobile)
                  .requestFocus()
            }
          }
        }))
  }

  /**
   * Only the card number is taken from OCR, and it is kept as is when OCR returns it empty. Focus
   * then moves to the reserved phone field.
   */
  private fun recognizeBankCard(photo: String) {
    addDisposable(NetWorks.bankCardOCR(hashMapOf("photo" to photo, "mobile" to mobile),
        object : CommDataObserver<BankCardInfo>(this) {
          override fun onSuccess(data: BankCardInfo?) {
            showToast("识别成功")
            if (data != null) {
              findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.jiesuanka).setText(
                  if (StringUtils.isEmpty(data.cardNo)) findViewById<View>(R.id.blockBank).findViewById<EditText>(
                      R.id.jiesuanka
                  ).getText().toString() else data.cardNo
              )
              findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.phone_nu)
                  .requestFocus()
            }
          }
        }))
  }

  /**
   * The when block stops at the first failing rule, so only one message is shown. For example,
   * when both ID photos and the name are missing, the user sees only the photo message. The rules
   * run in screen order: ID photos, ID text fields, bank photo, phone, card number.
   */
  private fun validateInput(): Boolean {
    var msg = ""
    when {
      StringUtils.isEmpty(idBackBase64) || StringUtils.isEmpty(idFrontBase64) -> {
        msg = "请上传身份证照片"
      }

      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.name).text.toString().trim()
          .isBlank() -> {
        msg = "请填写姓名"
      }

      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.account).text.toString().trim()
          .isBlank() -> {
        msg = "请填写身份证号"
      }

      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.addr).text.toString().trim()
          .isBlank() -> {
        msg = "请填写住所或工作单位地址"
      }

      findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime).text.toString()
          .trim().isBlank() -> {
        msg = "请填写身份证有效期"
      }

      findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.endTime).text.toString().trim()
          .isBlank() -> {
        msg = "请填写身份证有效期"
      }

      StringUtils.isEmpty(bankCardBase64) -> {
        msg = "请上传银行卡照片"
      }

      findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.phone_nu).text.toString()
          .trim().isBlank() -> {
        msg = "请输入手机号"
      }

      findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.jiesuanka).text.toString()
          .trim().isBlank() -> {
        msg = "请输入银行卡号"
      }
    }
    // An empty msg means no rule matched, so the input is valid.
    if (msg.isBlank()) return true

    ToastUtil.show(this, msg)
    return false
  }

  /**
   * Fills intoNet from the form and the selections, turns it into a map and posts it. The selector
   * results take priority, and a value left in intoNet from an earlier attempt is only kept when
   * no selection was made.
   */
  private fun submitIdentityAuth() {
    intoNet.accountType = "S"
    intoNet.accountName =
      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.name).text.toString()
    intoNet.accountIdCard =
      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.account).text.toString()
    intoNet.address =
      findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.addr).text.toString()
    // If no bank type was chosen in this session but intoNet still holds one, a BankType is
    // rebuilt from it. This keeps the assignment below from overwriting the stored type with null.
    if (!intoNet.typeCode.isNullOrBlank() && !intoNet.typeName.isNullOrBlank()) {
      if (selectedBankType == null) {
        selectedBankType = BankType()
        selectedBankType?.typeCode = intoNet.typeCode
        selectedBankType?.typeName = intoNet.typeName
      }
    }
    intoNet.typeCode = selectedBankType?.typeCode
    intoNet.typeName = selectedBankType?.typeName
    // Removes dashes from the start date, so a value shaped like yyyy-MM-dd is sent as yyyyMMdd.
    intoNet.accountIdcardStartTime =
      findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime).text.toString()
          .replace("-", "")
    // The end date is calculated from both the start text and the end text, because the end field
    // may hold a range label rather than a date. The result is also stripped of dashes.
    intoNet.accountIdcardEndTime = DatePickerHelper.submitEndTime(
        findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.startTime).text.toString(),
        findViewById<View>(R.id.blockId).findViewById<TextView>(R.id.endTime).text.toString()
    ).replace("-", "")
    intoNet.merchName = null
    intoNet.accountMobile =
      findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.phone_nu).text.toString()
    intoNet.accountCardNo =
      findViewById<View>(R.id.blockBank).findViewById<EditText>(R.id.jiesuanka).text.toString()
    // Like the bank type, a province, city or branch kept from an earlier attempt is wrapped in a
    // placeholder object with only its name set. The code fields below are then read from those
    // placeholders.
    if (!intoNet.provinceName.isNullOrBlank() && selectedProvince == null) {
      selectedProvince = Area()
      selectedProvince!!.cityName = intoNet.provinceName
    }

    if (!intoNet.cityName.isNullOrBlank() && selectedCity == null) {
      selectedCity = Area()
      selectedCity!!.cityName = intoNet.cityName
    }

    if (!intoNet.bankName.isNullOrBlank() && selectedSubBank == null) {
      selectedSubBank = SubBank()
      selectedSubBank!!.bankName = intoNet.bankName
    }
    intoNet.provinceName = selectedProvince?.cityName
    intoNet.provinceCode = selectedProvince?.cityCode
    intoNet.cityName = selectedCity?.cityName
    intoNet.cityCode = selectedCity?.cityCode
    intoNet.bankName = selectedSubBank?.bankName
    intoNet.bankCode = selectedSubBank?.bankCode

    // Turns the bean into a generic map through JSON. With a default Gson instance, null fields
    // such as merchName are left out, and numbers come back as Double.
    val map = Gson().fromJson(Gson().toJson(intoNet), HashMap::class.java) as HashMap<String, Any>
    addDisposable(NetWorks.identityAuth(map, object : CommDataObserver<CommonData>(this) {
      override fun onSuccess(data: CommonData?) {
        // Goes to the face step with the entered name, forwards the incoming isAllowComparison
        // flag (false by default), and closes this screen.
        startActivity(Intent(this@C1AuthIdentityAct,
            C1AuthRealFaceAct::class.java).putExtra(
            "eName", findViewById<View>(R.id.blockId).findViewById<EditText>(R.id.name).text.toString()
        ).putExtra("isAllowComparison", intent.getBooleanExtra("isAllowComparison", false)))
        finish()
      }
    }))
  }

  /**
   * Asks for every permission the checker lists. When any is missing, a rationale dialog is shown
   * first and the system request uses code 122. When all are granted, the camera is initialised
   * and openCamera runs directly.
   */
  private fun checkPermission() {
    val ungranted = permissionsChecker.findDeniedPermissions(*permissionsChecker.permissions)
    if (ungranted.isNotEmpty()) {
      permissionsChecker.requestWithRationale(this,
          "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
          object : PermissionsChecker.PermissionCallback {
            override fun onConfirm() {
              requestAppPermissions(ungranted, permissionRequestCode)
            }
          })
    } else {
      AppUtils.prepareDir()
      openCamera()
    }
  }

  private val permissionRequestCode = 122

  /**
   * 请求权限
   */
  private fun requestAppPermissions(requestPermissions: List<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, requestPermissions.toTypedArray(), requestCode)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    // Only RESULT_GRANTED leads on to openCamera. Any other outcome leaves the capture
    // unstarted.
    if (permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults) == PermissionsChecker.RESULT_GRANTED) {
      openCamera()
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * Confirming discards the collected images through ImageContainer.clear(), returns to
   * SelectMerTypeAct and closes this screen. Cancelling keeps the form as it is.
   */
  fun showLeaveDialog() {
    DialogUtils.showConfirmDialog(
        this, "温馨提示",
        getString(com.code.ldposyou.R.string.enterprise_back_cleardata), "取消", "确定",
        object : ConfirmDialog.ActionDialogListener {
          override fun onClick() {
            // Clears the shared image store so the next flow does not see this screen's photos.
            ImageContainer.clear()
            openActivity(SelectMerTypeAct::class.java)
            finish()
          }
        })
  }

  /**
   * Back is overridden so the user cannot leave without confirming the data loss.
   */
  override fun onBackPressed() {
    showLeaveDialog()
  }

  /**
   * 打开系统相机
   */
  private fun openCamera() {
    // Any exception while creating the Uri or file is reported as a camera permission problem.
    try {
      // 清除焦点
      // Removes focus from every EditText in the form, so no field keeps the keyboard or focus
      // during the capture.
      clearChildFocus(findViewById<ConstraintLayout>(R.id.constrain))
      // Exactly one of photoUri or photoFile is prepared here, and handlePhotoResult makes the
      // same isAndroidQ check to pick which one to read.
      if (ToolUtil.isAndroidQ()) {
        photoUri = ToolUtil.takePhotoForQ(this, photoType)           // 为图片创建内容Uri
      } else {
        photoFile = ToolUtil.takePhoto(this, photoType)         // 为图片创建文件
      }
    } catch (e: Exception) {
      showToast("请设置访问相机的权限！")
    }
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    when (event.keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        // The back key is consumed on both down and up, but the dialog opens only on ACTION_UP, so
        // one press shows one dialog.
        if (event.action == KeyEvent.ACTION_UP) onBackPressed()
        return true
      }
    }
    return super.dispatchKeyEvent(event)
  }
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled or failed results are ignored, which leaves the earlier photo and selections
    // unchanged.
    if (resultCode == RESULT_OK) {
      // Both selectors start with 101, so any other successful request code is treated as a
      // capture. The type extra then tells an area result apart from a bank result.
      if (requestCode != 101) {   // 拍照返回
        handlePhotoResult(data, photoType)
      } else {       // 选择省市/开户行返回
        val transBundle = data?.extras
        when {
          // Area result: stores the province and city and shows their names joined with no
          // separator.
          transBundle?.getString("type") == "1" -> {
            selectedProvince =
                transBundle?.getSerializable("selectedProvince") as Area?
            selectedCity = transBundle?.getSerializable("selectedCity") as Area?
            findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.area_name)
                .text = "${selectedProvince?.cityName}${selectedCity?.cityName}"
          }

          // Bank result: stores the branch and the bank type together. Only the branch name is
          // shown.
          transBundle?.getString("type") == "2" -> {
            selectedSubBank =
                transBundle?.get("selectedSubBank") as SubBank
            selectedBankType =
                transBundle?.get("selectedBankType") as BankType
            findViewById<View>(R.id.blockBank).findViewById<TextView>(R.id.bank_name)
                .text = selectedSubBank?.bankName
          }
        }
      }
    }
  }

  /**
   * A capture that produced neither a Uri nor an existing file is reported to the user.
   */
  private fun handlePhotoResult(data: Intent?, photoType: Int) {
    when {
      ToolUtil.isAndroidQ() -> {
        // 打开的照片uri
        processCapturedUri()
      }

      photoFile != null && photoFile!!.isFile -> {
        // 打开的照片file
        processCapturedPhoto()
      }

      else -> {
        showToast("拍照保存的图片不存在")
      }
    }
  }

  /**
   * The content query runs off the main thread. The bitmap is then built on the UI thread and
   * passed to setOcrImage using the current photoType.
   */
  private fun processCapturedUri() {
    showLoading()
    Thread {
      // Runs on the worker thread, so the cursor query does not block the UI.
      val filePath: String? = queryFilePath(photoUri)
      if (filePath == null) {
        Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
        runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
        return@Thread
      }

      runOnUiThread {
        hideLoading()
        val bitmap: Bitmap =
            if (filePath.isNotEmpty()) Base64Image.autoRotateBitmap(filePath) else Base64Image.ImageSizeCompress(
                this@C1AuthIdentityAct, photoUri
            )
        setOcrImage(photoType, bitmap)
      }
    }.start()
  }

  // uri转path
  private fun queryFilePath(uri: Uri?): String? {
    val projection = ToolUtil.getProjections()
    // Throws if uri is null. It reads column 1 of the projection from the first row, and returns
    // an empty path when the cursor has no rows and null when no cursor comes back.
    val cursor: Cursor? = contentResolver.query(uri!!, projection, null, null, null)
    if (cursor != null) {
      var picPath = ""
      if (cursor.moveToFirst()) picPath = cursor.getString(1)
      cursor.close()
      return picPath
    }
    return null
  }

  /**
   * 拍照后的回调处理
   */
  private fun processCapturedPhoto() { // 适配旋转/压缩图片
    // Renames the capture, registers it with the media scanner and builds a Uri for it off the
    // main thread. The bitmap is then decoded and handed to setOcrImage on the UI thread.
    showLoading()
    object : Thread() {
      override fun run() {
        // 以拍摄时间重命名照片文件
        val sdf = SimpleDateFormat(
            "yyyyMMdd_HH_mm_ss", Locale.getDefault()
        )
        // The name comes from the current time at second precision, such as
        // IMG_yyyyMMdd_HH_mm_ss.jpg, and the file stays in the original folder.
        val fileName = String.format("IMG_%s.jpg", sdf.format(Date()))
        val newFile = File(photoFile?.parentFile, fileName)
        // The file is renamed only if no file with that name exists and the rename succeeds.
        // Otherwise the original path stays in use.
        if (!newFile.exists() && photoFile?.renameTo(newFile) == true) {
          photoFile = newFile
        }
        val bitmapOptions = BitmapFactory.Options()
        // Decoding with inJustDecodeBounds reads only the size into bitmapOptions and does not
        // allocate pixels.
        bitmapOptions.inJustDecodeBounds = true//设置成了true,不占用内存，只获取bitmap宽高
        BitmapFactory.decodeFile(photoFile?.absolutePath, bitmapOptions) // 解析
        // 刷新媒体库
        ImageScanner.scanFile(
            this@C1AuthIdentityAct, photoFile
        )

        // Built after the rename, so the Uri points at whichever file photoFile holds now.
        val uri = FileUriUtil.getUriForFile(this@C1AuthIdentityAct, photoFile)
        runOnUiThread {
          hideLoading()

          val bitmap: Bitmap = if (photoFile != null && !photoFile?.absolutePath.isNullOrEmpty()) Base64Image.autoRotateBitmap(
              photoFile?.absolutePath
          ) else Base64Image.ImageSizeCompress(this@C1AuthIdentityAct, uri)
          setOcrImage(photoType, bitmap)
        }
      }
    }.start()
  }

  /**
   * For each photo type, it shows the image, stores its Base64 without newlines so the request
   * parameter is one continuous string, and starts OCR only when the encoding is not empty.
   */
  private fun setOcrImage(photoType: Int, bitmap: Bitmap) {
    when (photoType) {
      1 -> { //身份证正面
        findViewById<ImageView>(R.id.idz).setImageBitmap(bitmap)
        idFrontBase64 = Base64Image.smallBitmapToString(bitmap)
        idFrontBase64 = idFrontBase64?.replace("\n", "")
        if (!StringUtils.isEmpty(idFrontBase64)) {
          recognizeIdCard(1, idFrontBase64!!)
        }
      }

      2 -> { //身份证反面
        findViewById<ImageView>(R.id.idf).setImageBitmap(bitmap)
        idBackBase64 = Base64Image.smallBitmapToString(bitmap)
        idBackBase64 = idBackBase64?.replace("\n", "")
        if (!StringUtils.isEmpty(idBackBase64)) {
          recognizeIdCard(2, idBackBase64!!)
        }
      }

      3 -> { //银行卡;
        //滚动条滚动到底部
        // Scrolls to the bottom, where the bank card section is. For example, a 2400 px content
        // height in a 1600 px viewport scrolls to y = 800.
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, findViewById<ConstraintLayout>(R.id.constrain).measuredHeight - findViewById<ScrollView>(
            R.id.scrollView
        ).height)
        findViewById<ImageView>(R.id.bank).setImageBitmap(bitmap)
        bankCardBase64 = Base64Image.smallBitmapToString(bitmap)
        bankCardBase64 = bankCardBase64?.replace("\n", "")
        //识别银行卡
        if (!StringUtils.isEmpty(bankCardBase64)) {
          recognizeBankCard(bankCardBase64!!)
        }
      }

      else -> {}
    }
  }

  /**
   *  选择银行/城市
   *  @param selectorNav 导航Activity
   *  @param requestCode 为1时携带已选省市
   */
  private fun startSelectorActivity(selectorNav: Class<*>, requestCode: Int) {
    val intent = Intent(this, selectorNav)
    if (requestCode == 1) {   // 传递Bundle数据
      val bundle = Bundle()
      bundle.putSerializable("merchantCityBank", selectedCity)
      bundle.putSerializable("merchantProvinceBank", selectedProvince)
      intent.putExtras(bundle)
    }
    startActivityForResult(intent, 101)
  }

  /**
   * Walks the view tree depth first and clears focus from each EditText. With no children,
   * childCount - 1 is -1, so the range 0..-1 is empty and nothing happens.
   */
  private fun clearChildFocus(parent: ViewGroup) {
    val viewCount = parent.childCount - 1
    for (i in 0..viewCount) {
      parent.getChildAt(i).also {
        when (it) {
          is ViewGroup -> clearChildFocus(it)
          is EditText -> it.clearFocus()
        }
      }
    }
  }
}
