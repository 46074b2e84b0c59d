/*
 * Collects the photos a frozen record needs before it can be unfrozen, uploads each photo, then
 * submits the unfreeze application. The comma-separated audit codes in the record passed in the
 * intent decide which of five photo sections are shown, and validation checks that same set.
 * Adding a photo runs permission check, camera launch, onActivityResult, decoding on a worker
 * thread, Base64 encoding, token fetch and upload, in that order. The requestCode field ties all
 * of these steps to one section. Uploaded images are kept both in each section's list and in the
 * shared ImageContainer, which the submit step sends and which is cleared on back, on destroy and
 * after a successful submit.
 */
package com.code.youpos.ui.activity.freeze

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.code.youpos.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.FreezeRecordBean
import com.code.youpos.common.bean.IdCardInfo
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.Token
import com.code.youpos.common.bean.UnfreezeNet
import com.code.youpos.core.callback.ResultCallback
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.FileUriUtil
import com.code.youpos.util.ImageScanner
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TokenManager
import com.code.youpos.util.ToolUtil
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.UploadImageAdapter
import com.code.youpos.ui.view.TopView
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*提交解冻资料*/
class UnfreezeAct : BaseActivity() {

    /**
     * One adapter per section. Each is fed only by its matching list below, through setImages, so
     * the adapter and the list must always be updated together.
     */
    lateinit var bankCardAdapter: UploadImageAdapter
    lateinit var idCardAdapter: UploadImageAdapter
    lateinit var sceneAdapter: UploadImageAdapter
    lateinit var finishTransAdapter: UploadImageAdapter
    lateinit var admitTransAdapter: UploadImageAdapter
    /**
     * Section number 1 to 5 of the most recent add tap. It is passed to the camera as the activity
     * request code, and onActivityResult accepts only a result carrying this same value.
     */
    private var requestCode: Int = 0
    /**
     * Built on first use. findDeniedPermissions and onRequestPermissionsResult both depend on it.
     */
    private val checker: PermissionsChecker by lazy {
        PermissionsChecker(this)
    }
    /**
     * Read once in onCreate. Its id is sent with the application and its auditInfoType picks the
     * sections.
     */
    var freezeRecord: FreezeRecordBean? = null
    /**
     * Request holder for the final submit. Its token, id and imageList are filled only once the
     * submit token arrives.
     */
    private lateinit var unfreezeNet: UnfreezeNet

    /**
     * Set by openCamera on Android Q and later, and read by processPickedPhoto when the result
     * comes back.
     */
    var photoUri: Uri? = null
    /**
     * Set by openCamera before Q. processCapturedPhoto may point it at a renamed file.
     */
    private var photoFile: File? = null

    /**
     * Each list holds at most five entries. An entry with an empty img is the blank add slot, and
     * each list starts with one blank entry.
     */
    private val admitTransImages = ArrayList<IntoNetImage>()
    private val bankCardImages = ArrayList<IntoNetImage>()
    private val idCardImages = ArrayList<IntoNetImage>()
    private val finishTransImages = ArrayList<IntoNetImage>()
    private val sceneImages = ArrayList<IntoNetImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_unfreeze)

        unfreezeNet = UnfreezeNet()
        // The launching intent must carry a FreezeRecordBean under "freezeInfo", because the
        // non-null cast throws otherwise.
        freezeRecord =
            intent.getSerializableExtra("freezeInfo") as FreezeRecordBean

        // For example, "1,3" shows only the entry-proof and hand-held ID sections. The when below
        // ignores codes outside 1 to 5, but validateImages still checks every code in this array.
        val auditTypes = freezeRecord?.auditInfoType!!.split(",").toTypedArray()
        for (item in auditTypes) {
            when (item) {
                "1" -> {
                    //入账证明
                    findViewById<RelativeLayout>(R.id.rl_admittrans).visibility = View.VISIBLE
                }
                "2" -> {
                    //银行卡正反面照片
                    findViewById<RelativeLayout>(R.id.rl_bankCard).visibility = View.VISIBLE
                }
                "3" -> {
                    //手持身份证
                    findViewById<RelativeLayout>(R.id.rl_idcard).visibility = View.VISIBLE
                }
                "4" -> {
                    //交易详情
                    findViewById<RelativeLayout>(R.id.rl_finishTrans).visibility = View.VISIBLE
                }
                "5" -> {
                    //经营场所
                    findViewById<RelativeLayout>(R.id.rl_scene).visibility = View.VISIBLE
                }
            }
        }

        // The title bar's back action takes the same path as the hardware back key, so the shared
        // images are cleared there too.
        findViewById<TopView>(R.id.top_view).setOnclick {
            onBackPressed()
        }
        // Submission starts only if every required code has at least one uploaded image in
        // ImageContainer.
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            //上传资料
            if (validateImages(auditTypes)) {
                submitThawApplication()
            }
        }

        //入账证明
        findViewById<RecyclerView>(R.id.recycleView_admitTrans).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The adapter has to exist before addImage runs, because addImage calls setImages on it.
        // The first entry is the blank add slot.
        admitTransAdapter = UploadImageAdapter()
        addImage(
            0,
            IntoNetImage("", "", ""),
            "admitTrans"
        )
        findViewById<RecyclerView>(R.id.recycleView_admitTrans).adapter =
            admitTransAdapter
        // onAdd records the section before asking for permission, because every later step reads
        // requestCode to know where the photo belongs.
        admitTransAdapter.setOnPicOprateListener(object :
            UploadImageAdapter.PicOperateListener {
            override fun onAdd(intoNetImage: IntoNetImage?) {
                requestCode = 1
                requestCameraPermissions()
            }

            // A delete goes through updateImageList, which also drops the image from
            // ImageContainer so it is not submitted.
            override fun onDelete(intoNetImage: IntoNetImage?) {
                updateImageList(
                    intoNetImage,
                    "admitTrans"
                )
            }
        })

        //银行卡信息
        findViewById<RecyclerView>(R.id.recycleView_bankCard).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Same setup as the section above. Its add taps use requestCode 2.
        bankCardAdapter = UploadImageAdapter()
        addImage(
            0,
            IntoNetImage("", "", ""),
            "bankCard"
        )
        findViewById<RecyclerView>(R.id.recycleView_bankCard).adapter =
            bankCardAdapter
        bankCardAdapter.setOnPicOprateListener(object :
            UploadImageAdapter.PicOperateListener {
            override fun onAdd(intoNetImage: IntoNetImage?) {
                requestCode = 2
                requestCameraPermissions()
            }

            override fun onDelete(intoNetImage: IntoNetImage?) {
                updateImageList(
                    intoNetImage,
                    "bankCard"
                )
            }
        })

        //身份证信息
        findViewById<RecyclerView>(R.id.recycleView_idCard).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Same setup. Its add taps use requestCode 3.
        idCardAdapter = UploadImageAdapter()
        addImage(
            0,
            IntoNetImage("", "", ""),
            "idCard"
        )
        findViewById<RecyclerView>(R.id.recycleView_idCard).adapter =
            idCardAdapter
        idCardAdapter.setOnPicOprateListener(object :
            UploadImageAdapter.PicOperateListener {
            override fun onAdd(intoNetImage: IntoNetImage?) {
                requestCode = 3
                requestCameraPermissions()
            }

            override fun onDelete(intoNetImage: IntoNetImage?) {
                updateImageList(
                    intoNetImage,
                    "idCard"
                )
            }
        })

        //交易详情
        findViewById<RecyclerView>(R.id.recycleView_finishTrans).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Same setup. Its add taps use requestCode 4.
        finishTransAdapter = UploadImageAdapter()
        addImage(
            0,
            IntoNetImage("", "", ""),
            "finishTrans"
        )
        findViewById<RecyclerView>(R.id.recycleView_finishTrans).adapter =
            finishTransAdapter
        finishTransAdapter.setOnPicOprateListener(object :
            UploadImageAdapter.PicOperateListener {
            override fun onAdd(intoNetImage: IntoNetImage?) {
                requestCode = 4
                requestCameraPermissions()
            }

            override fun onDelete(intoNetImage: IntoNetImage?) {
                updateImageList(
                    intoNetImage,
                    "finishTrans"
                )
            }
        })

        //经营场所
        findViewById<RecyclerView>(R.id.recycleView_scene).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Same setup. Its add taps use requestCode 5.
        sceneAdapter = UploadImageAdapter()
        addImage(
            0,
            IntoNetImage("", "", ""),
            "scene"
        )
        findViewById<RecyclerView>(R.id.recycleView_scene).adapter = sceneAdapter
        sceneAdapter.setOnPicOprateListener(object :
            UploadImageAdapter.PicOperateListener {
            override fun onAdd(intoNetImage: IntoNetImage?) {
                requestCode = 5
                requestCameraPermissions()
            }

            override fun onDelete(intoNetImage: IntoNetImage?) {
                updateImageList(
                    intoNetImage,
                    "scene"
                )
            }
        })
    }


    /**
     * Stops at the first code with no matching image, shows one generic message and returns false.
     * It returns true only when every code passes.
     */
    private fun validateImages(auditTypes: Array<String>): Boolean {

        for (item in auditTypes) {
            val errorMsg = when {
                !ImageContainer.exist(item) -> {
                    "请按照解冻资料类型提交资料"
                }
                else -> {
                    ""
                }
            }
            if (errorMsg.isNotBlank()) {
                showToast(errorMsg)
                return false
            }
        }
        return true

    }


    /**
     * 提交解冻申请
     */
    private fun submitThawApplication() {

        // A token is fetched first, and only its callback builds and sends the request. Nothing is
        // sent if the token call does not succeed.
        TokenManager.getInstance().getToken(
            this@UnfreezeAct,
            "80",
            object : ResultCallback {
                override fun onSuccess(data: Any?) {
                    unfreezeNet.token = (data as Token).token
                    unfreezeNet.id = freezeRecord?.id
                    // The images come from the shared container, not from the section lists. Blank
                    // add slots never reach the container, because only upload successes call
                    // ImageContainer.adds.
                    unfreezeNet.imageList = ImageContainer.list
                    // The object is serialized to JSON and read back as a plain map to get a
                    // key-value request body. Gson reads numeric fields back as Double in such a
                    // map.
                    val requestBody = Gson().fromJson(
                        Gson().toJson(unfreezeNet),
                        HashMap<String, Any>()::class.java
                    )
                    addDisposable(NetWorks.applyThaw(
                        requestBody,
                        object : CommDataObserver<CommonData>(this@UnfreezeAct) {
                            override fun onSuccess(commonData: CommonData?) {
                                // The container is emptied only after the server accepts the
                                // request, so a failed submit keeps the uploaded images for a
                                // retry.
                                ImageContainer.clear()
                                showToast("提交成功，等待审核。")
                                finish()
                            }
                        }))
                }
            }
        )
    }


    /**
     * Both the down and the up event of the back key are consumed. onBackPressed runs only on the
     * up event, so one press acts once.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if ((event.keyCode == KeyEvent.KEYCODE_BACK)) {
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
        // Cancelled captures, and results whose code differs from the current section, are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            handleCameraResult(data)
        }
    }

    /**
     * Clears the shared images and finishes directly, without calling the superclass.
     */
    override fun onBackPressed() {
        ImageContainer.clear()
        finish()
    }

    /**
     * The picture directory is emptied as well, so photo files do not outlive this screen.
     */
    override fun onDestroy() {
        ImageContainer.clear()
        AppUtils.clearDirectory(AppConstants.picDir)
        super.onDestroy()
    }

    /**
     * If any permission is missing, the rationale dialog comes first. The camera then opens only
     * from onRequestPermissionsResult, once permission is granted.
     */
    private fun requestCameraPermissions() {
        val permissions = checker.findDeniedPermissions(
            *checker.permissions
        )
        if (permissions.isNotEmpty()) {
            checker.requestWithRationale(
                this,
                "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作",
                object : PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        // The codes returned by findDeniedPermissions are requested under
                        // permissionRequestCode. The answer arrives in onRequestPermissionsResult.
                        requestPermissions(permissions, permissionRequestCode)
                    }
                }
            )
        } else {
            // The picture directory is prepared before the camera writes into it.
            AppUtils.prepareDir()
            openCamera()
        }
    }

    /**
     * File work runs on a new thread, and the bitmap decode and upload run back on the UI thread.
     * Only loading-dialog calls and UI work touch the view.
     */
    private fun processCapturedPhoto() {
        showLoading()
        Thread {
            // The name has one-second resolution, so two captures in the same second give the same
            // name. The exists check then leaves the file under its old name.
            val target = "IMG_%s.jpg".format(
                SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(
                    Date()
                )
            )
            var newFile = File(photoFile?.parentFile, target)
            if (!newFile.exists()) {
                if (photoFile?.renameTo(newFile) == true) {
                    photoFile = newFile
                }
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoFile?.absolutePath, options)
            // The file is handed to the media scanner before the Uri for it is built.
            ImageScanner.scanFile(this@UnfreezeAct, photoFile)
            // This local value shadows the photoUri field. The field itself is not changed on this
            // path.
            val photoUri = FileUriUtil.getUriForFile(this@UnfreezeAct, photoFile)
            runOnUiThread {
                hideLoading()
                val bmp: Bitmap = when (null != photoFile) {
                    true -> {
                        // A file with a path is decoded directly, turned upright. Otherwise the
                        // photo is compressed from the content Uri built above.
                        if (!photoFile?.absolutePath.isNullOrEmpty()) {
                            Base64Image.autoRotateBitmap(photoFile?.absolutePath)
                        } else {
                            Base64Image.ImageSizeCompress(this@UnfreezeAct, photoUri)
                        }
                    }
                    false -> {
                        Base64Image.ImageSizeCompress(this@UnfreezeAct, photoUri)
                    }
                }
                uploadBitmap(bmp)
            }
        }.start()
    }

    /**
     * Used on Android Q and later, where the camera writes to photoUri. The path is looked up on a
     * worker thread.
     */
    private fun processPickedPhoto() {
        showLoading()
        Thread {
            // photoUri must have been set by openCamera, or the non-null assertion throws here.
            val path = getRealPath(
                photoUri!!
            )
            // A null path means the query gave no cursor. Only the loading dialog is dismissed,
            // and nothing is uploaded.
            if (null == path) {
                Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
                runOnUiThread { hideLoading() }
                return@Thread
            }
            runOnUiThread {
                hideLoading()
                val bitmap = when {
                    // A path is decoded directly, turned upright. An empty path means the query
                    // found no row, and leaves the bitmap to be loaded from photoUri.
                    path.isNotEmpty() -> {
                        Base64Image.autoRotateBitmap(path)
                    }
                    else -> {
                        Base64Image.ImageSizeCompress(
                            this@UnfreezeAct,
                            photoUri
                        )
                    }
                }
                uploadBitmap(bitmap)
            }
        }.start()
    }

    /**
     * 上传解冻图片
     */
    private inner class PhotoUploadCallback internal constructor(private val base64String: String) :
        ResultCallback {
        // The section whose add slot took the photo, kept for when the upload answers.
        private val section = requestCode
        /**
         * The token arrives here before the upload. The request carries the extension, the token
         * and the Base64 data without line breaks.
         */
        override fun onSuccess(data: Any?) {
            val result = data as Token
            val requestMap: MutableMap<String, Any> = HashMap()
            requestMap["fileExtension"] = "jpg"

            requestMap["token"] = result.token
            requestMap["fileData"] = base64String
            addDisposable(NetWorks.fileUpload(
                requestMap,
                PhotoUploadObserver(this@UnfreezeAct)
            ))
        }

        /**
         * Handles the upload reply. The returned id is stored with the image and is later
         * submitted through ImageContainer.
         */
        private inner class PhotoUploadObserver internal constructor(ctx: Context?) :
            CommDataObserver<IdCardInfo>(ctx) {
            override fun onSuccess(photoUploadResult: IdCardInfo) {
                showToast("上传成功")
                // The section is the one the photo was taken for, not the requestCode of a later
                // add tap. The type code passed to IntoNetImage ("1" to "5") must match the
                // auditInfoType codes that validateImages checks.
                when (section) {
                    // For example, a photo taken from the bank-card slot has section 2. It goes in
                    // at index 0 of bankCardImages with type "2", ahead of earlier photos and the
                    // blank slot.
                    1 -> {
                        addImage(
                            0,
                            IntoNetImage(
                                "1",
                                base64String,
                                photoUploadResult.id
                            ),
                            "admitTrans"
                        )
                        ImageContainer.adds(
                            IntoNetImage("1", base64String, photoUploadResult.id)
                        )
                    }
                    2 -> {
                        addImage(
                            0,
                            IntoNetImage(
                                "2",
                                base64String,
                                photoUploadResult.id
                            ),
                            "bankCard"
                        )
                        ImageContainer.adds(
                            IntoNetImage("2", base64String, photoUploadResult.id)
                        )
                    }
                    3 -> {
                        addImage(
                            0,
                            IntoNetImage(
                                "3",
                                base64String,
                                photoUploadResult.id
                            ),
                            "idCard"
                        )
                        ImageContainer.adds(
                            IntoNetImage("3", base64String, photoUploadResult.id)
                        )
                    }
                    4 -> {
                        addImage(
                            0,
                            IntoNetImage(
                                "4",
                                base64String,
                                photoUploadResult.id
                            ),
                            "finishTrans"
                        )
                        ImageContainer.adds(
                            IntoNetImage("4", base64String, photoUploadResult.id)
                        )
                    }
                    5 -> {
                        addImage(
                            0,
                            IntoNetImage(
                                "5",
                                base64String,
                                photoUploadResult.id
                            ),
                            "scene"
                        )
                        ImageContainer.adds(
                            IntoNetImage("5", base64String, photoUploadResult.id)
                        )
                    }
                }
            }
        }
    }


    /**
     * Inserts at the given index and, if the list then has more than five entries, removes the
     * last one. The tag picks the list, and unknown tags do nothing.
     */
    fun addImage(index: Int, intoNetImage: IntoNetImage?, tag: String) {
        when (tag) {
            "bankCard" -> {
                bankCardImages.add(index, intoNetImage!!)
                // Trace: with four photos plus a blank, a fifth photo at index 0 gives six
                // entries. The last one, the blank, is removed through updateImageList, leaving
                // five photos and no add slot.
                if (bankCardImages.size > 5) {
                    val img = bankCardImages[bankCardImages.size - 1]
                    updateImageList(
                        img,
                        tag
                    )
                }
                bankCardAdapter.setImages(bankCardImages)
            }
            "idCard" -> {
                idCardImages.add(index, intoNetImage!!)
                if (idCardImages.size > 5) {
                    val img = idCardImages[idCardImages.size - 1]
                    updateImageList(
                        img,
                        tag
                    )
                }
                idCardAdapter.setImages(idCardImages)
            }
            "scene" -> {
                sceneImages.add(index, intoNetImage!!)
                if (sceneImages.size > 5) {
                    val img = sceneImages[sceneImages.size - 1]
                    updateImageList(
                        img,
                        tag
                    )
                }
                sceneAdapter.setImages(sceneImages)
            }
            "admitTrans" -> {
                admitTransImages.add(index, intoNetImage!!)
                if (admitTransImages.size > 5) {
                    val img = admitTransImages[admitTransImages.size - 1]
                    updateImageList(
                        img,
                        tag
                    )
                }
                admitTransAdapter.setImages(admitTransImages)
            }
            "finishTrans" -> {
                finishTransImages.add(index, intoNetImage!!)
                if (finishTransImages.size > 5) {
                    val img = finishTransImages[finishTransImages.size - 1]
                    updateImageList(
                        img,
                        tag
                    )
                }
                finishTransAdapter.setImages(finishTransImages)
            }
        }
    }

    /**
     * Removes the image from ImageContainer and from the tagged list, then restores a blank add
     * slot if needed. A null image throws at the assertion.
     */
    fun updateImageList(intoNetImage: IntoNetImage?, tag: String) {
        // ImageContainer.remove is called even when the entry is a blank slot that was never added
        // to the container.
        ImageContainer.remove(intoNetImage!!)
        when (tag) {
            "bankCard" -> {
                bankCardImages.remove(intoNetImage)
                // A blank entry is put back at the end when fewer than five entries remain and all
                // carry an image. The loop leaves flag false only when no entry has an empty img.
                // For example, deleting one of five photos leaves four photos, so a blank is
                // appended; deleting a photo from [photo, photo, blank] leaves [photo, blank], so
                // nothing is added.
                if (bankCardImages.size < 5) {
                    // If the list is empty the loop never runs, flag stays true, and no blank slot
                    // is appended.
                    var flag = true
                    for (item in bankCardImages) {
                        flag = item.img.isNullOrEmpty()
                        if (flag) {
                            break
                        }
                    }
                    if (!flag) {
                        addImage(
                            bankCardImages.size,
                            IntoNetImage(
                                "",
                                "",
                                ""
                            ), tag
                        )
                    }
                }
                bankCardAdapter.setImages(bankCardImages)
            }
            "idCard" -> {
                idCardImages.remove(intoNetImage)
                if (idCardImages.size < 5) {
                    var flag = true
                    for (item in idCardImages) {
                        flag = item.img.isNullOrEmpty()
                        if (flag) {
                            break
                        }
                    }
                    if (!flag) {
                        addImage(
                            idCardImages.size,
                            IntoNetImage(
                                "",
                                "",
                                ""
                            ), tag
                        )
                    }
                }
                idCardAdapter.setImages(idCardImages)
            }
            "scene" -> {
                sceneImages.remove(intoNetImage)
                if (sceneImages.size < 5) {
                    var flag = true
                    for (item in sceneImages) {
                        flag = item.img.isNullOrEmpty()
                        if (flag) {
                            break
                        }
                    }
                    if (!flag) {
                        addImage(
                            sceneImages.size,
                            IntoNetImage(
                                "",
                                "",
                                ""
                            ), tag
                        )
                    }
                }
                sceneAdapter.setImages(sceneImages)
            }
            "admitTrans" -> {
                admitTransImages.remove(intoNetImage)
                if (admitTransImages.size < 5) {
                    var flag = true
                    for (item in admitTransImages) {
                        flag = item.img.isNullOrEmpty()
                        if (flag) {
                            break
                        }
                    }
                    if (!flag) {
                        addImage(
                            admitTransImages.size,
                            IntoNetImage(
                                "",
                                "",
                                ""
                            ), tag
                        )
                    }
                }
                admitTransAdapter.setImages(admitTransImages)
            }
            "finishTrans" -> {
                finishTransImages.remove(intoNetImage)
                if (finishTransImages.size < 5) {
                    var flag = true
                    for (item in finishTransImages) {
                        flag = item.img.isNullOrEmpty()
                        if (flag) {
                            break
                        }
                    }
                    if (!flag) {
                        addImage(
                            finishTransImages.size,
                            IntoNetImage(
                                "",
                                "",
                                ""
                            ), tag
                        )
                    }
                }
                finishTransAdapter.setImages(finishTransImages)
            }
        }
    }


    /**
     * 处理拍照返回
     */
    private fun handleCameraResult(data: Intent?) {
        // Android Q and later read the photo back through its Uri. Older versions need the file to
        // exist on disk.
        if (ToolUtil.isAndroidQ()) {
            processPickedPhoto()
        } else {
            // The field is copied to a local value so the null and isFile checks apply to one
            // stable reference.
            val photoFile = photoFile
            if (null != photoFile && photoFile.isFile) {
                processCapturedPhoto()
            } else {
                // On pre-Q versions a missing photo file is reported with a toast.
                showToast("拍照保存的图片不存在")
            }
        }
    }

    /**
     * 图片转为Base64后上传
     */
    private fun uploadBitmap(bitmap: Bitmap) {
        // Conversion and upload run on the calling thread. An empty Base64 result stops here with
        // a retry message.
        var photoBase64String = Base64Image.smallBitmapToString(bitmap)
        // Line breaks are removed so the Base64 data is one continuous string in the request.
        photoBase64String = photoBase64String.replace("\n", "")
        if (!StringUtils.isEmpty(photoBase64String)) {
            uploadImageBase64(photoBase64String)
        } else {
            showToast("图片转换失败，请重试...")
        }
    }

    /**
     * Passed to ActivityCompat.requestPermissions, and handed back to onRequestPermissionsResult
     * through the checker.
     */
    private val permissionRequestCode = 122

    /**
     * Takes a List, unlike the platform method that takes an Array, and converts it before
     * requesting.
     */
    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissions.toTypedArray(), requestCode)
    }


    /**
     * 打开相机
     */
    private fun openCamera() {
        // The current section code goes to the camera request, which is what lets onActivityResult
        // match the result. Only one of photoUri or photoFile is set on each call.
        try {
            if (ToolUtil.isAndroidQ()) {
                photoUri = ToolUtil.takePhotoForQ(this, requestCode)
            } else {
                photoFile = ToolUtil.takePhoto(this, requestCode)
            }

        } catch (e: Exception) {
            // Any failure while starting the camera, not only a permission failure, ends here with
            // this message.
            showToast("请设置访问相机的权限！")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val result = checker.handleRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
        // Only a granted result opens the camera. The superclass still receives every result.
        if (result == PermissionsChecker.RESULT_GRANTED) {
            openCamera()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * 上传图片到服务器
     *
     * @param base64String base64
     */
    private fun uploadImageBase64(base64String: String) {
        // The upload token is requested under code "68", while submitThawApplication uses "80".
        // PhotoUploadCallback records the current section when it is created here.
        TokenManager.getInstance()
            .getToken(this@UnfreezeAct, "68", PhotoUploadCallback(base64String))
    }

    /**
     * Column 1 of the projection from ToolUtil.getProjections is taken as the path. An empty
     * result means no row was found, and null means the query returned no cursor.
     */
    private fun getRealPath(uri: Uri): String? {
        val projection = ToolUtil.getProjections()
        // No selection or sort is given, so only the first row returned by the Uri is read.
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val result: String = if (cursor.moveToFirst()) {
                cursor.getString(1)
            } else ""
            // The cursor is closed before the value is returned, whether or not a row was found.
            cursor.close()
            return result
        }
        return null
    }
}
