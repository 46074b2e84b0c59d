package com.code.youpos.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.code.youpos.common.base.BaseActivity
import com.code.youpos.util.StringUtils
import com.code.youpos.util.ToolUtil

/**
 * Takes one photo for a web page's file chooser (C1AuthAgreeAct): the system camera writes it to
 * AppConstants.picDir + the "imag_path" extra, and RESULT_OK tells the caller the file is there.
 * A cancelled or failed capture returns RESULT_CANCELED. The screen has no view of its own.
 * Subclasses may name the file (defaultFileName) and handle the taken photo (photoTaken).
 */
open class ChangePhotoActivity : BaseActivity() {

    private val cameraRequestCode = 1
    private val permissionRequestCode = 2
    protected var fileName: String = ""

    /** The file name under AppConstants.picDir when no "imag_path" extra is given. */
    protected open val defaultFileName = "photo.jpg"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra("imag_path")
        fileName = if (StringUtils.isEmpty(name)) defaultFileName else name!!
        // After a restore the camera may already be running; its result still arrives here.
        if (savedInstanceState == null) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), permissionRequestCode)
            return
        }
        try {
            ToolUtil.takePhoto(this, cameraRequestCode, fileName)
        } catch (e: Exception) {
            cancel("无法打开相机")
        }
    }

    protected fun cancel(message: String) {
        showToast(message)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto()
        } else {
            cancel("请开启相机权限")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != cameraRequestCode) {
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            photoTaken()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /** The photo is at AppConstants.picDir + fileName. */
    protected open fun photoTaken() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
