/*
 * Collects store photos for enterprise merchant onboarding in four categories: door, interior,
 * cashier and operator. Each category has its own horizontal list that holds at most three
 * entries, counting an empty placeholder slot. Tapping a slot records the category in uploadType
 * and opens the camera. The camera result becomes a newline-free Base64 string, which is passed
 * with a code-68 token to UploadImageCallback. ImageContainer is the shared store that checkImages
 * and submitPics read, so it is cleared on back, after a successful submit and on destroy; in edit
 * mode the lists and the container are first filled from the server's earlier submission,
 * otherwise the upload deadline is shown.
 */
package com.code.youpos.ui.activity.auth.enterprise

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.code.youpos.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.ExpiredData
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.common.bean.Token
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.UploadImageAdapter
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.AppConfig
import com.code.youpos.util.AppUtils
import com.code.youpos.util.Base64Image
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToastUtil
import com.code.youpos.util.ToolUtil
import com.code.youpos.util.TokenManager
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.core.callback.ResultCallback
import com.google.gson.Gson

class EnterPriseUploadPicAct : BaseActivity() {

    /**
     * Each adapter only displays its category; the matching list further down (doorImages and so
     * on) holds the data, and addPic and removePic push the whole list to the adapter after every
     * change.
     */
    lateinit var doorAdapter: UploadImageAdapter

    lateinit var innerAdapter: UploadImageAdapter

    lateinit var casherAdapter: UploadImageAdapter

    lateinit var ownerAdapter: UploadImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_enterprise_uploadpic)

        // Must exist before submitPics runs, because the property is lateinit and is filled there
        // with the token, the merchant id and the images.
        enterPriseNet = EnterPriseNet()
        requestCameraPermission()

        isEdit = intent.getBooleanExtra("isEdit", false)

        // Runs asynchronously: AppConfig.merchantInformation is replaced and the merchant name,
        // scope and address are shown only when the response arrives.
        loadMerchantInfo()

        findViewById<TopView>(R.id.top_view).setOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) = onBackPressed()
        })

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Only the door, interior and cashier categories are required; the operator photo may
            // be missing.
            if (checkImages()) {
                submitPics()
            }
        }

        // 门店照片
        findViewById<RecyclerView>(R.id.recycleView_door).apply {
            layoutManager = LinearLayoutManager(this@EnterPriseUploadPicAct, LinearLayoutManager.HORIZONTAL, false)
            doorAdapter = UploadImageAdapter()
            // Each list starts with a single empty placeholder entry, which serves as the slot for
            // taking a photo.
            addPic(0, IntoNetImage("", "", ""), "door")
            adapter = doorAdapter

            doorAdapter.setOnPicOprateListener(object : UploadImageAdapter.PicOperateListener {
                override fun onDelete(image: IntoNetImage?) = removePic(image, "door")
                override fun onAdd(image: IntoNetImage?) {
                    // uploadType is the only link between this tap and the later camera result, so
                    // the category tapped last is the one in effect when handleBitmap runs.
                    uploadType = 1
                    openCamera()
                }
            })
        }

        // 内景照片
        findViewById<RecyclerView>(R.id.recycleView_inner).apply {
            layoutManager = LinearLayoutManager(this@EnterPriseUploadPicAct, LinearLayoutManager.HORIZONTAL, false)
            innerAdapter = UploadImageAdapter()
            addPic(0, IntoNetImage("", "", ""), "inner")
            adapter = innerAdapter

            innerAdapter.setOnPicOprateListener(object : UploadImageAdapter.PicOperateListener {
                override fun onDelete(image: IntoNetImage?) = removePic(image, "inner")
                override fun onAdd(image: IntoNetImage?) {
                    uploadType = 2
                    openCamera()
                }
            })
        }

        // 收银台照片
        findViewById<RecyclerView>(R.id.recycleView_casher).apply {
            layoutManager = LinearLayoutManager(this@EnterPriseUploadPicAct, LinearLayoutManager.HORIZONTAL, false)
            casherAdapter = UploadImageAdapter()
            addPic(0, IntoNetImage("", "", ""), "casher")
            adapter = casherAdapter

            casherAdapter.setOnPicOprateListener(object : UploadImageAdapter.PicOperateListener {
                override fun onDelete(image: IntoNetImage?) = removePic(image, "casher")
                override fun onAdd(image: IntoNetImage?) {
                    uploadType = 3
                    openCamera()
                }
            })
        }

        // 经营者照片
        findViewById<RecyclerView>(R.id.recycleView_owner).apply {
            layoutManager = LinearLayoutManager(this@EnterPriseUploadPicAct, LinearLayoutManager.HORIZONTAL, false)
            ownerAdapter = UploadImageAdapter()
            addPic(0, IntoNetImage("", "", ""), "owner")
            adapter = ownerAdapter

            ownerAdapter.setOnPicOprateListener(object : UploadImageAdapter.PicOperateListener {
                override fun onDelete(image: IntoNetImage?) = removePic(image, "owner")
                override fun onAdd(image: IntoNetImage?) {
                    uploadType = 4
                    openCamera()
                }
            })
        }

        if (isEdit) {
            findViewById<TopView>(R.id.top_view).setTitleText("修改门店照片")
            loadImageInfo()
        } else {
            loadDeadline()
        }
    }

    /**
     * Stays 0 until a category is tapped. The values are 1 for door, 2 for interior, 3 for cashier
     * and 4 for operator, matching the listeners in onCreate.
     */
    internal var uploadType: Int = 0
    /**
     * Only this request code is handled in onActivityResult; results with any other code are
     * ignored.
     */
    private val cameraRequest = 99
    private val checker by lazy { PermissionsChecker(this) }
    /**
     * The fallback in handleResult reads this file name under AppConstants.picDir when the camera
     * returns no extras.
     */
    private val photoFileName = "youposprocard_pic.jpg"

    private var isEdit = false
    private fun requestCameraPermission() {
        // Runtime permission requests exist only from API 23, so nothing is requested below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        if (checker.lacksPermissions(*checker.permissions)) {
            // The answer arrives in onRequestPermissionsResult, which may ask again.
            requestPermissions(checker.permissions, 120)
        }
    }

    private fun checkImages(): Boolean {
        var message = ""
        // Codes 101, 26 and 27 are the door, interior and cashier image types, the same codes
        // loadImageInfo sorts server images by. The first missing code decides which message is
        // shown.
        if (!ImageContainer.exist("101"))
            message = "请拍摄门头照照片"
        else if (!ImageContainer.exist("26"))
            message = "请拍摄内景照片"
        else if (!ImageContainer.exist("27"))
            message = "请拍摄收银台照片"

        return if (message.isNotBlank()) {
            ToastUtil.show(this, message)
            false
        } else {
            true
        }
    }

    private fun fillMerchantInfo() {
        findViewById<TextView>(R.id.door_name).text = AppConfig.merchantInformation.merchName
        findViewById<TextView>(R.id.businessScope).text = AppConfig.merchantInformation.mccName
        findViewById<TextView>(R.id.merchantBusinessAddress).text = AppConfig.merchantInformation.merchAddr
    }

    private fun openCamera() {
        try {
            ToolUtil.takePhoto(this, cameraRequest, photoFileName)
        } catch (e: Exception) {
            showToast("请设置访问相机的权限！")
        }
    }

    private fun submitPics() {
        // A token is fetched with code 67 on every submit, and the request is sent only from its
        // success callback.
        TokenManager.getInstance().getToken(this, "67", object : ResultCallback {
            override fun onSuccess(data: Any?) {
                enterPriseNet.token = (data as Token).token
                enterPriseNet.merchId = AppConfig.merchantInformation.merchId
                enterPriseNet.imageList = ImageContainer.list
                // The Gson round trip turns the bean into a plain map of its JSON fields for the
                // request; numeric values come back as Double.
                val map = Gson().fromJson(Gson().toJson(enterPriseNet), HashMap<String, Any>()::class.java)
                addDisposable(NetWorks.completeImageInfo(map, object : CommDataObserver<CommonData>(this@EnterPriseUploadPicAct) {
                    override fun onSuccess(data: CommonData?) {
                        // The container is cleared only after the server accepts, so a failed
                        // submit keeps the photos for another try.
                        ImageContainer.clear()
                        // submittype is 1 when editing an earlier submission and 2 for a first
                        // submission.
                        startActivity(Intent(this@EnterPriseUploadPicAct, EnterPriseResultStaticAct::class.java)
                            .putExtra("submittype", if (isEditing()) 1 else 2)
                            .putExtra("isLogin", true))
                        finish()
                    }
                }))
            }
        })
    }

    /**
     * Back is consumed on both key-down and key-up, so the press is handled once, on release,
     * through onBackPressed.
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

    /**
     * Used only outside edit mode. It writes the deadline into tv_deadtime, which loadImageInfo
     * fills with the rejection reason instead.
     */
    fun loadDeadline() {
        addDisposable(NetWorks.ocrBankCardUploadexpiredDate(mapOf("merchId" to AppConfig.merchantInformation.merchId),
                object : CommDataObserver<ExpiredData>(this, false) {
                    override fun onSuccess(data: ExpiredData?) {
                        findViewById<TextView>(R.id.tv_deadtime).text = "温馨提示：根据相关规定，请在 ${data?.imgExpiredDate}前补齐门店照片等资质，否则将暂停店面收银服务，感谢配合～"
                    }
                }))
    }

    fun isEditing() = isEdit

    /**
     * Stores the response globally before filling the header, so later requests read the refreshed
     * merchant.
     */
    fun loadMerchantInfo() = addDisposable(NetWorks.Information(null,
            object : CommDataObserver<MerchantInformation>(this@EnterPriseUploadPicAct, false) {
                override fun onSuccess(data: MerchantInformation?) {
                    AppConfig.merchantInformation = data
                    fillMerchantInfo()
                }
            }))

    /**
     * Uses the merchant id held in AppConfig at the moment of the call. Each server image goes
     * into both its list and ImageContainer, so checkImages passes without retaking photos; images
     * with other type codes are skipped.
     */
    fun loadImageInfo() = addDisposable(NetWorks.completeImageInfoQuery(mapOf("merchId" to AppConfig.merchantInformation.merchId),
            object : CommDataObserver<EnterPriseNet>(this) {
                override fun onSuccess(data: EnterPriseNet?) {
                    if (null != data) {
                        findViewById<TextView>(R.id.tv_deadtime).text = "门店信息审核不通过，不通过原因：" + data.authMessage
                        for (image in data.imageList) {
                            when (image.imgType) {
                                "101" -> {
                                    // Images are inserted at index 0, so the placeholder moves
                                    // right. Three door images turn [empty] into [X1, empty], then
                                    // [X2, X1, empty], then [X3, X2, X1, empty]; the cap in addPic
                                    // then drops the placeholder, leaving [X3, X2, X1].
                                    addPic(0, IntoNetImage("101", image.img, image.fileId), "door")
                                    ImageContainer.adds(IntoNetImage("101", image.img, image.fileId))
                                }

                                "26" -> {
                                    addPic(0, IntoNetImage("26", image.img, image.fileId), "inner")
                                    ImageContainer.adds(IntoNetImage("26", image.img, image.fileId))
                                }

                                "27" -> {
                                    addPic(0, IntoNetImage("27", image.img, image.fileId), "casher")
                                    ImageContainer.adds(IntoNetImage("27", image.img, image.fileId))
                                }

                                "28" -> {
                                    addPic(0, IntoNetImage("28", image.img, image.fileId), "owner")
                                    ImageContainer.adds(IntoNetImage("28", image.img, image.fileId))
                                }
                            }
                        }
                    }
                }
            }))

    private lateinit var enterPriseNet: EnterPriseNet

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed captures are ignored, leaving every list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                cameraRequest -> handleResult(data)
            }
        }
    }

    /**
     * Finishes without calling super, after emptying the shared container so that a later visit
     * starts with no images.
     */
    override fun onBackPressed() {
        ImageContainer.clear()
        finish()
    }

    override fun onDestroy() {
        ImageContainer.clear()
        // Empties the photo directory, including the file the camera wrote for the fallback in
        // handleResult.
        AppUtils.clearDirectory(AppConstants.picDir)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // RESULT_ASK_AGAIN asks for the permissions again; RESULT_GRANTED and any other value do
        // nothing here.
        when(checker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            PermissionsChecker.RESULT_GRANTED -> {

            }

            PermissionsChecker.RESULT_ASK_AGAIN -> requestCameraPermission()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Takes a token with code 68 and hands the image string, together with this activity, to
     * UploadImageCallback.
     */
    private fun uploadImage(imgData: String) {
        TokenManager.getInstance().getToken(this, "68", UploadImageCallback(this, imgData))
    }

    /**
     * One backing list per category; after addPic runs, each list has at most three items.
     */
    private val doorImages: MutableList<IntoNetImage> = arrayListOf()
    private val innerImages: MutableList<IntoNetImage> = arrayListOf()
    private val casherImages: MutableList<IntoNetImage> = arrayListOf()
    private val ownerImages: MutableList<IntoNetImage> = arrayListOf()

    /**
     * image must be non-null. It is removed from ImageContainer as well as from the list, even
     * when it is an empty placeholder. An unknown type returns without touching any list.
     */
    fun removePic(image: IntoNetImage?, type: String) {
        ImageContainer.remove(image!!)
        val list = when (type) {
            "door" -> doorImages
            "inner" -> innerImages
            "casher" -> casherImages
            "owner" -> ownerImages
            else -> return
        }
        list.remove(image)

        // 剩两张且都已有图片时，补一个空位用于继续拍照
        if (list.size == 2 && list.all { !it.img.isNullOrEmpty() }) {
            addPic(2, IntoNetImage("", "", ""), type)
        }

        val adapter = when (type) {
            "door" -> doorAdapter
            "inner" -> innerAdapter
            "casher" -> casherAdapter
            "owner" -> ownerAdapter
            else -> return
        }
        adapter.setImages(list)
    }

    /**
     * Inserts at index and keeps the list at no more than three items. image must be non-null, and
     * an unknown type does nothing.
     */
    fun addPic(index: Int, image: IntoNetImage?, type: String) {
        val list = when (type) {
            "door" -> doorImages
            "inner" -> innerImages
            "casher" -> casherImages
            "owner" -> ownerImages
            else -> return
        }

        list.add(index, image!!)
        // 最多保留三项，超出时移除最后一项
        if (list.size > 3) {
            // Trimming goes through removePic, so the dropped item also leaves ImageContainer.
            // Example: adding C at index 0 to [A, B, empty] gives [C, A, B, empty]; the
            // placeholder is removed, and with three items left no new one is added.
            removePic(list[list.size - 1], type)
        }

        val adapter = when (type) {
            "door" -> doorAdapter
            "inner" -> innerAdapter
            "casher" -> casherAdapter
            "owner" -> ownerAdapter
            else -> return
        }
        adapter.setImages(list)
    }

    private fun handleResult(data: Intent?) {
        // When the data key holds a bitmap, it is taken from there; otherwise the photo is read
        // from photoFileName under AppConstants.picDir.
        if (data?.extras?.get("data") != null){
            handleBitmap(data.extras?.get("data") as Bitmap)
        } else {
            handleBitmap(Base64Image.autoRotateBitmap(AppConstants.picDir + photoFileName))
        }
    }

    private fun handleBitmap(bitmap: Bitmap?) {
        // Newlines in the Base64 output are removed, so the string goes up as a single line.
        val base64 = Base64Image.smallBitmapToString(bitmap).replace("\n", "")

        // Nothing is uploaded before any category has been tapped, or when encoding gave an empty
        // string.
        if ((uploadType in 1..4) && !StringUtils.isEmpty(base64)) {
            uploadImage(base64)
        }
    }
}
