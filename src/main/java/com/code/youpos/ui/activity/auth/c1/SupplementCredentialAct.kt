/*
 * Collects three photos, each taken with the camera or picked from the gallery, uploads each one,
 * then submits them together. A click listener sets photoType and calls ensurePermissions, which
 * either requests missing permissions or opens the source dialog. The chosen source returns
 * through onActivityResult, and the Bitmap is uploaded once TokenManager supplies a token.
 * Uploaded ids collect in the shared ImageContainer, which validateOcrImages checks before submit
 * and onDestroy clears.
 */
package com.code.youpos.ui.activity.auth.c1

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.scan.ScanPathUtil
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog
import com.code.youpos.ui.view.listener.ItemSelectListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 资质补录：拍摄门头、收银台、经营场所照片并提交
 */
class SupplementCredentialAct : BaseActivity() {

    /**
     * Request code for the gallery pick; onActivityResult treats every other successful request
     * code as a camera result.
     */
    private val pickRequestCode = 0xC8


    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
    private val permissionRequestCode = 0x7A


    /**
     * Holds the capture target on Android Q and later and is read back by handleCameraQ; only this
     * class can set it.
     */
    var photoUri: Uri? = null
        private set

    /**
     * Holds the camera output file before Android Q; handleCameraFile may rename the file and
     * point this field at the new one.
     */
    private var photoFile: File? = null

    /**
     * Set by a click listener before the photo flow starts and read when the result arrives, so
     * each upload is tagged with the last tapped image.
     */
    var photoType: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {
                // For a gallery result, the picked content uri is resolved to a path and decoded
                // with auto rotation, then uploaded under the current photoType.
                uploadBitmap(photoType, Base64Image.autoRotateBitmap(ScanPathUtil.getPathFromUri(this, data?.data)))
            } else {
                handleCameraResult()
            }
        }
    }

    /**
     * Before Android Q the captured file must already exist. Otherwise the user is told it is
     * missing.
     */
    private fun handleCameraResult() {
        if (ToolUtil.isAndroidQ()) {
            handleCameraQ()
        } else if (photoFile != null && photoFile!!.isFile) {
            handleCameraFile()
        } else {
            showToast("拍照保存的图片不存在")
        }
    }

    /**
     * Renames the capture, indexes it and gets its content uri on a worker thread, then decodes
     * and uploads on the UI thread while the loader shows.
     */
    private fun handleCameraFile() {
        showLoading()
        Thread {
            val dateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault())
            val imageName = String.format("IMG_%s.jpg", dateFormat.format(Date()))
            val newFile =
                File(photoFile?.parentFile, imageName)
            // The file is renamed only when no file of that name exists, and photoFile moves only
            // when renameTo succeeds; otherwise the original file is used.
            if (!newFile.exists()) {
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            ImageScanner.scanFile(this, photoFile)
            val uri = FileUriUtil.getUriForFile(this, photoFile)
            runOnUiThread {
                hideLoading()
                // A non-empty path is decoded with auto rotation; a null photoFile or an empty
                // path falls back to decoding the content uri through ImageSizeCompress.
                val bitmap = if (photoFile != null) {
                    if (!photoFile?.absolutePath.isNullOrEmpty()) {
                        Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                    } else {
                        Base64Image.ImageSizeCompress(this, uri)
                    }
                } else {
                    Base64Image.ImageSizeCompress(this, uri)
                }
                uploadBitmap(photoType, bitmap)
            }
        }.start()
    }

    /**
     * Looks up the path behind photoUri off the UI thread. A null lookup ends with a toast; an
     * empty path falls back to decoding photoUri directly.
     */
    private fun handleCameraQ() {
        showLoading()
        Thread {
            queryFilePath(photoUri).let {
                if (it == null) {
                    Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                    runOnUiThread { hideLoading(); showToast("拍照保存的图片不存在") }
                    return@Thread
                }
                runOnUiThread {
                    hideLoading()
                    val bitmap =
                        if (it.isNotEmpty()) Base64Image.autoRotateBitmap(it) else Base64Image.ImageSizeCompress(
                            this,
                            photoUri
                        )
                    uploadBitmap(photoType, bitmap)
                }
            }
        }.start()
    }


    /**
     * Starts the merchant info request, then wires the three image views to their photo-type
     * listeners and the finish button to submit, each throttled at 2000 ms.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_c1_supplement_credential)


        loadMerchantInfo()

        val inDoor = findViewById<ImageView>(R.id.inDoor)
        inDoor.setOnClickListener(
            DoorClickListener(
                inDoor,
                2000,
                this
            )
        )

        val inshouyintai = findViewById<ImageView>(R.id.inshouyintai)
        inshouyintai.setOnClickListener(
            CashierClickListener(
                inshouyintai,
                2000,
                this
            )
        )


        val inBuschangsuo = findViewById<ImageView>(R.id.inBuschangsuo)
        inBuschangsuo.setOnClickListener(
            BusinessPlaceClickListener(
                inBuschangsuo,
                2000,
                this
            )
        )

        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener {
            onBackPressed()
        })
        val finish = findViewById<Button>(R.id.finish)
        finish.setOnClickListener(
            SubmitClickListener(
                finish,
                2000,
                this
            )
        )
    }

    /**
     * Clears the shared image list even when the user leaves without submitting, so a later visit
     * starts with no recorded uploads.
     */
    override fun onDestroy() {
        ImageContainer.clear()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The source dialog opens only when the checker returns RESULT_GRANTED for this result.
        if (checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults) == PermissionsChecker.RESULT_GRANTED) {
            showPhotoSourceDialog()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Encodes the bitmap and removes every newline from the encoded string before it is uploaded.
     */
    private fun uploadBitmap(type: Int, bitmap: Bitmap) {
        uploadImage(type, Base64Image.smallBitmapToString(bitmap).replace("\n", ""), bitmap)
    }

    /**
     * The upload starts only after TokenManager hands a token to PhotoUploadCallback, which
     * carries the type and bitmap on to UploadObserver.
     */
    private fun uploadImage(type: Int, fileData: String, bitmap: Bitmap) {
        TokenManager.getInstance().getToken(this, "68", PhotoUploadCallback(this, fileData, type, bitmap))
    }

    private fun requestPermissions(list: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, list.toTypedArray(), requestCode)
    }

    /**
     * Entry point for all three image listeners. If any permission is denied, it shows a rationale
     * and, on confirm, requests only the denied ones; the dialog then opens from
     * onRequestPermissionsResult.
     */
    internal fun ensurePermissions() {
        val deniedPermissions = checker.findDeniedPermissions(*checker.permissions)
        if (deniedPermissions.isNotEmpty()) {
            checker.requestWithRationale(
                this,
                "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissions(deniedPermissions, permissionRequestCode)
                    }
                })
        } else {
            AppUtils.prepareDir()
            showPhotoSourceDialog()
        }
    }

    fun openGalleryPicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, pickRequestCode)
    }

    /**
     * On Android Q and later the capture targets a uri, otherwise a file; handleCameraResult reads
     * the matching field. Any exception is reported as a camera permission problem.
     */
    private fun startCameraCapture() {
        try {
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, photoType)
            } else {
                photoFile = ToolUtil.takePhoto(this, photoType)
            }
        } catch (ignored: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }

    /**
     * Checks 101, 27 and 26 in that order and reports only the first one missing. For example,
     * with 101 and 27 recorded but not 26, it shows the toast for 26 and returns false.
     */
    internal fun validateOcrImages(): Boolean {
        val errorMsg = when {
            !ImageContainer.existOcr("101") -> "请拍摄门头照照片"
            !ImageContainer.existOcr("27") -> "请拍摄收银台照片"
            !ImageContainer.existOcr("26") -> "请拍摄经营场所照片"
            else -> ""
        }
        if (errorMsg.isNotBlank()) {
            showToast(errorMsg)
            return false
        }
        return true
    }


    /**
     * Returns column 1 of the first row. It returns "" when there are no rows and null when the
     * query gives no cursor. A null uri throws.
     */
    private fun queryFilePath(uri: Uri?): String? {
        val projections = ToolUtil.getProjections()
        contentResolver.query(
            uri!!, projections, null, null, null
        )?.let {
            val path: String = if (it.moveToFirst()) it.getString(1) else ""
            it.close()
            return path
        }
        return null
    }

    /**
     * Offers camera or gallery and matches the choice by the exact label strings added here, so
     * changing one label without its branch makes that choice do nothing.
     */
    private fun showPhotoSourceDialog() {
        val sources = ArrayList<String>()
        sources.add("相机拍照")
        sources.add("从手机相册中选择")
        val bottomRecyclerDialog = BottomRecyclerDialog.newInstance(sources)
        bottomRecyclerDialog.setOnItemSelectListener(object : ItemSelectListener<Any> {
            override fun onItemSelected(item: Any) {
                if (item == "相机拍照") {
                    startCameraCapture()
                } else if (item == "从手机相册中选择") {
                    openGalleryPicker()
                }
            }
        })
        bottomRecyclerDialog.show(supportFragmentManager, "")
    }

    /**
     * Stores the fetched merchant information in AppConfig. It shows the rejection reason with
     * microAddRemark only when microAddFlag is "3"; any other value hides the reason view.
     */
    fun loadMerchantInfo(){
        addDisposable(NetWorks.Information(null,object :CommDataObserver<MerchantInformation>(this, false){
            override fun onSuccess(information: MerchantInformation) {
                AppConfig.merchantInformation=information
                if (information.microAddFlag == "3") {
                    findViewById<TextView>(R.id.tv_reason).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_reason).text="您的资质补录信息审核未通过，原因如下：\n ${information.microAddRemark}请重新上传。"
                }else{
                    findViewById<TextView>(R.id.tv_reason).visibility=View.GONE
                }
            }
        }))
    }
}
