/*
 * Lets the user photograph or pick a storefront photo and then submits an application with it.
 * Tapping the add slot sets pickMode and offers camera or gallery. Either choice passes through
 * the permission check before launchPicker runs. The returned image becomes a Bitmap, then a
 * Base64 string in addThumbnail. That string is stored twice: in doorImages, which drives the
 * horizontal list, and in the static ImageContainer, whose contents are submitted. ImageContainer
 * is cleared on back, on destroy and after a successful submit.
 */
package com.code.youpos.ui.activity.registernew

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.code.youpos.R
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.EnterPriseNet
import com.code.youpos.common.bean.ImageContainer
import com.code.youpos.common.bean.IntoNetImage
import com.code.youpos.common.bean.Token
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
import com.code.youpos.ui.activity.mine.WxAliPayResultAct
import com.code.youpos.ui.activity.scan.ScanPathUtil
import com.code.youpos.ui.adapter.UploadImageAdapter
import com.code.youpos.ui.view.TopView
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog
import com.code.youpos.ui.view.listener.ItemSelectListener
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_apply_wxalipay.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 进件：申请支付宝微信
 */
class ApplyAliWxPayAct : BaseActivity(){

	private lateinit var enterPriseNet: EnterPriseNet
	
	/**
	 * Set to 1 before every pick, and addThumbnail stores an image only when it is 1.
	 */
	private var pickMode = 0     //1 门头照
	
	/**
	 * Written by the dialog choice and read later by launchPicker, including after a permission
	 * round-trip, so it must be set before checkAndRequestPermissions.
	 */
	var useGallery = false// 是否从相册选择
	
	/**
	 * Filled by openCamera on Android Q and later read by processCameraPhotoQ.
	 */
	private var cameraUri: Uri? = null
	
	/**
	 * Filled by openCamera on older systems, then possibly replaced by its renamed copy in
	 * processCameraPhoto.
	 */
	private var cameraFile: File? = null
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private val requestCamera = 99
	
	private val requestGallery = 100
	
	/**
	 * Backs the adapter; entries with an empty img are placeholders that show the add slot, and
	 * the list is trimmed to at most three entries.
	 */
	private val doorImages = mutableListOf<IntoNetImage>()
	
	private val permissionsChecker by lazy { PermissionsChecker(this) }
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(com.code.ldposyou.R.layout.activity_apply_wxalipay)
		
		enterPriseNet = EnterPriseNet()
		
		this.findViewById<TopView>(R.id.top_view).setOnclick(object :
				View.OnClickListener {
			override fun onClick(v: View?) {
				onBackPressed()
			}
		})
		
		this.btn_next.setOnClickListener {
			if (canSubmit()) {
				submitApplication()
			}
		}
		
		recycleView_door.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
		doorAdapter = UploadImageAdapter()
		// doorAdapter must exist before this call because addImage ends with doorAdapter.setImages;
		// this seeds the blank add slot.
		addImage(0, IntoNetImage("", "", ""), "door")
		recycleView_door.adapter = doorAdapter
		doorAdapter.setOnPicOprateListener(object : UploadImageAdapter.PicOperateListener {
			
			override fun onDelete(entity: IntoNetImage?) {
				removeImage(entity, "door")
			}
			
			override fun onAdd(entity: IntoNetImage?) {
				pickMode = 1
				
				val list = ArrayList<String>()
				list.add("相机拍照")
				list.add("从手机相册中选择")
				
				val dialog = BottomRecyclerDialog.newInstance(list)
				dialog.setOnItemSelectListener(object : ItemSelectListener<Any> {
					override fun onItemSelected(item: Any?) {
						// Both options run the same permission check, which opens the picker at
						// once when nothing is missing.
						when (item) {
							"相机拍照" -> {
								useGallery = false
								checkAndRequestPermissions()
							}
							"从手机相册中选择" -> {
								useGallery = true
								checkAndRequestPermissions()
							}
						}
					}
				})
				dialog.show(supportFragmentManager,"")
			}
		})
	}
	
	override fun onBackPressed() {
		// ImageContainer is reached statically, so it is emptied here rather than left holding
		// this screen's photos.
		ImageContainer.clear()
		finish()
	}

	override fun onDestroy() {
		ImageContainer.clear()
		// Empties the picture directory that AppUtils.prepareDir sets up before each pick.
		AppUtils.clearDirectory(AppConstants.picDir);
		super.onDestroy()
	}
	
	//权限申请
	private fun checkAndRequestPermissions() {
		val permissions = permissionsChecker.permissions
		val lacksPermissions = permissionsChecker.findDeniedPermissions(*permissions)
		if (lacksPermissions.isNotEmpty()) {
			permissionsChecker.requestWithRationale(this, "检测未获取照相机和存储权限，需要获取您的手机存储权限后继续操作", object : PermissionsChecker.PermissionCallback {
				override fun onConfirm() {
					// The grant result comes back through onRequestPermissionsResult with
					// requestPermission as its code.
					requestPermissionsList(lacksPermissions, requestPermission)
				}
			})
		} else {
			AppUtils.prepareDir()
			launchPicker()
		}
	}
	private val requestPermission = 122
	
	private fun requestPermissionsList(lacksPermissions: List<String>, requestPermission: Int) {
		ActivityCompat.requestPermissions(this, lacksPermissions.toTypedArray(), requestPermission)
	}
	
	lateinit var doorAdapter: UploadImageAdapter
	
	//是否可以提交
	private fun canSubmit(): Boolean {
		var msg = ""
		
		// Only ImageContainer is checked for an image of type "105"; blank placeholders in
		// doorImages never count.
		if (!ImageContainer.exist("105")) {
			msg = "请拍摄门头照照片"
		}
		if (msg.isNotBlank()) {
			showToast(msg)
			return false
		}
		return true
	}

	//打开相册或相机
	fun launchPicker() = if (useGallery) openGallery() else openCamera()
	
	fun getCameraUri(): Uri? = cameraUri
	
	//打开相机
	private fun openCamera() {
		try {
			// Q and later writes the photo to a content Uri, while older systems write to a File;
			// any exception only shows a toast.
			if (ToolUtil.isAndroidQ()) {
				cameraUri = ToolUtil.takePhotoForQ(this, requestCamera)
			} else {
				cameraFile = ToolUtil.takePhoto(this, requestCamera)
			}
		} catch (e: Exception) {
			showToast("请设置访问相机的权限！")
		}
	}
	
	//打开图册
	fun openGallery() {
		val getImage = Intent(Intent.ACTION_PICK)
		getImage.type = "image/*"
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
			startActivityForResult(getImage, requestGallery)
		} else { // api < 19
			startActivityForResult(getImage, requestGallery)
		}
	}
	
	@SuppressLint("SetTextI18n")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled results are ignored, and a gallery result is turned into a filesystem path and
		// a rotated bitmap.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCamera) {
				handleCameraResult(data)
			} else if (requestCode == requestGallery) {
				addThumbnail(Base64Image.autoRotateBitmap(ScanPathUtil.getPathFromUri(this, data?.data)))
			}
		}
	}

	private fun handleCameraResult(data: Intent?) {
		if (ToolUtil.isAndroidQ()) {
			// A screen made anew while the camera was open no longer knows the photo's Uri.
			if (cameraUri == null) {
				showToast("拍照保存的图片不存在")
				return
			}
			processCameraPhotoQ()
		} else {
			// The older path needs the camera to have written cameraFile as a real file; otherwise
			// it reports the failed capture.
			if (cameraFile?.isFile != true) {
				showToast("拍照保存的图片不存在")
				return
			}
			processCameraPhoto()
		}
	}
	
	private fun processCameraPhoto() {
		showLoading()
		// Renaming, bounds decoding and scanning run on a worker thread, and the loading view and
		// list update go back through runOnUiThread.
		Thread(Runnable {
			val dateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss",  Locale.getDefault())
			// The name follows IMG_yyyyMMdd_HH_mm_ss.jpg; cameraFile is replaced only when no file
			// of that name exists and renameTo succeeds.
			val defName = String.format("IMG_%s.jpg", dateFormat.format(Date()))
			val renameTarget = File(cameraFile?.parentFile, defName)
			if (!renameTarget.exists()) {
				if (cameraFile?.renameTo(renameTarget) == true) {
					cameraFile = renameTarget
				}
			}
			val opts = BitmapFactory.Options()
			// With inJustDecodeBounds set, decodeFile fills in only the size fields of opts and
			// allocates no pixels.
			opts.inJustDecodeBounds = true
			BitmapFactory.decodeFile(cameraFile?.absolutePath, opts)
			ImageScanner.scanFile(this,cameraFile)
			
			val photoUri = FileUriUtil.getUriForFile(this, cameraFile)
			runOnUiThread(Runnable {
				hideLoading()
				val thumbnail: Bitmap
				
				if (cameraFile != null && cameraFile?.absolutePath?.isNotEmpty() == true) {
					thumbnail = Base64Image.autoRotateBitmap(cameraFile?.absolutePath)
				} else {
					thumbnail = Base64Image.ImageSizeCompress(this, photoUri)
				}
				addThumbnail(thumbnail)
			})
		}).start()
	}
	
	private fun processCameraPhotoQ() {
		showLoading()
		Thread(Runnable {
			// The content query runs off the main thread.
			val photoPath = getPathFromUri(cameraUri)
			if (photoPath == null) {
				Log.e("easyPhotos", "onCameraResultForQ() -》photo = null")
				runOnUiThread { hideLoading() }
				return@Runnable
			}
			runOnUiThread(Runnable {
				hideLoading()
				val thumbnail: Bitmap
				if (photoPath != null && photoPath.isNotEmpty()) {
					thumbnail = Base64Image.autoRotateBitmap(photoPath)
				} else {
					thumbnail = Base64Image.ImageSizeCompress(this, cameraUri)
				}
				addThumbnail(thumbnail)
			})
		}).start()
	}
	
	private fun getPathFromUri(uri: Uri?): String? {
		val projection = ToolUtil.getProjections()
		var path: String? = null
		// cameraUri must be non-null here; the path is column 1 of the first row, empty when the
		// cursor has no rows, or null when there is no cursor; the cursor is closed after reading.
		val query = contentResolver.query(uri!!, projection, null, null, null)
		if (query != null) {
			path = if (query.moveToFirst()) query.getString(1) else ""
			query.close()
		}
		return path
	}
	
	private fun addThumbnail(thumbnailImg: Bitmap) {
		// Newlines are stripped from the Base64 text, and an empty result adds nothing.
		val str64 = Base64Image.smallBitmapToString(thumbnailImg).replace("\n", "")
		
		when (pickMode) {
			1 -> {
				if (!StringUtils.isEmpty(str64)) {
					// The same "105" image goes to the display list at index 0, so the newest
					// comes first, and to the submission container.
					addImage(0, IntoNetImage("105", str64), "door")
					ImageContainer.adds(IntoNetImage("105", str64))
				}
			}
		}
	}
	
	fun addImage(index:Int, image: IntoNetImage?, tag: String) {
		when (tag) {
			"door" -> {
				// Insert first, then trim: [A, B, blank] plus C gives [C, A, B, blank], which is
				// over three, so the blank is removed and the add slot disappears.
				doorImages.add(index,image!!)
				if (doorImages.size > 3) {
					val last = doorImages.get(doorImages.size - 1)
					removeImage(last, tag)
				}
				doorAdapter.setImages(doorImages)
			}
		}
	}
	
	fun removeImage(image: IntoNetImage?, tag: String) {
		// Deleting from the list also deletes from ImageContainer, so the submitted data stays in
		// step with what is shown.
		ImageContainer.remove(image!!)
		when (tag) {
			"door" -> {
				doorImages.remove(image)
				//没有空白占位图时补一个
				if (doorImages.size == 2) {
					val hasBlank = doorImages.any {
						it.img.isNullOrEmpty()
					}
					if (!hasBlank) {
						addImage(2,IntoNetImage("", "", ""), tag)
					}
				}
				doorAdapter.setImages(doorImages)
			}
		}
	}
	
	private fun submitApplication() {
		// A token is fetched first, and the bean is filled and sent only from its success
		// callback.
		TokenManager.getInstance().getToken(this, "72", object : ResultCallback {
			override fun onSuccess(result: Any?) {
				enterPriseNet.token = (result as Token).token
				
				enterPriseNet.imageList = ImageContainer.list
				
				val gson = Gson()
				// The JSON round-trip turns the bean into a map keyed by its serialized field
				// names, which merchatReport takes.
				val map = gson.fromJson(gson.toJson(enterPriseNet), HashMap<String, Any>()::class.java)
			
				addDisposable(NetWorks.merchatReport(
						map, object : CommDataObserver<CommonData>(this@ApplyAliWxPayAct) {
					override fun onSuccess(data: CommonData) {
						// Only on success is the container cleared and the result screen opened in
						// place of this one.
						ImageContainer.clear()
						startActivity(Intent(this@ApplyAliWxPayAct, WxAliPayResultAct::class.java))
						finish()
					}
				}))
			}
		})
	}
	
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>
	                                        , grantResults: IntArray) {
		// When the permissions are granted, the picker opens using the source chosen before
		// the request.
		if (permissionsChecker.handleRequestPermissionsResult(this,requestCode, permissions, grantResults) == PermissionsChecker.RESULT_GRANTED) {
			launchPicker()
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}
	
}
