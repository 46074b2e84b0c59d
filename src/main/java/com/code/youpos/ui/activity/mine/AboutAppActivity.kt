/*
 * Shows the installed version and lets the user ask the server whether a newer build exists, then
 * hands any upgrade to an upgrade dialog. A throttled click on the version-check view calls
 * fetchNewestVersion, whose success callback builds an AdvertDownloadTask and calls startDownload
 * with a force flag. startDownload checks storage permissions and opens the dialog at once when
 * none are missing. Otherwise it asks for them after a rationale, and onRequestPermissionsResult
 * opens the dialog later. updateInfo and forceUpgrade carry the upgrade across that permission
 * round-trip, so they are set before any request is made.
 */
package com.code.youpos.ui.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.code.youpos.R
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.AppConstants
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.FindNewestVersion
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.AppUtils
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.update.download.task.AdvertDownloadTask

class AboutAppActivity : BaseActivity() {

    /**
     * Null until a check finds an upgrade; filled in fetchNewestVersion and read again when
     * permission results arrive.
     */
    private var updateInfo: AdvertDownloadTask? = null
    /**
     * Saved so the dialog opened after the permission prompt uses the same force choice as the
     * original check.
     */
    private var forceUpgrade = false

    private val permissionsChecker: PermissionsChecker by lazy { PermissionsChecker(this) }

    /**
     * Compared in onRequestPermissionsResult so only the result of this screen's storage request
     * opens the dialog.
     */
    private val permissionRequestCode = 0x7a

    class FeedbackClickListener(private val view: View, private val interval: Long) : View.OnClickListener {

        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // A click passes when more than interval ms have passed since the time stored for this
            // view, e.g. with 2000 and a last click at 1000, a click at 2500 is dropped and one at
            // 3100 passes; Checkable views always pass.
            if (now - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                ClickUtils.setClickTime(view, now)
            }
        }
    }

    class VersionCheckClickListener(private val view: View, private val interval: Long, private val activity: AboutAppActivity) : View.OnClickListener {

        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if (now - ClickUtils.getClickTime(view) > interval || view is Checkable) {
                ClickUtils.setClickTime(view, now)
                // Only accepted clicks store a new time and start a request, so the window counts
                // from the last accepted click.
                activity.fetchNewestVersion()
            }
        }
    }

    private fun fetchNewestVersion() {
        val params = mutableMapOf<String, String>()
        params["version"] = AppUtils.getAppVersionName(applicationContext)
        params["fileType"] = "10"
        params["fileVersionType"] = "1"
        addDisposable(NetWorks.FindNewestVersion(params, object : CommDataObserver<FindNewestVersion>(this@AboutAppActivity) {

            override fun onSuccess(result: FindNewestVersion) {
                // 0 only shows a message; 1 and 2 both build the task, with 2 forcing the upgrade;
                // any other value does nothing.
                if (result.needUpgrade == 0) {
                    this@AboutAppActivity.showMessage("当前是最新版本")
                } else if (result.needUpgrade == 1 || result.needUpgrade == 2) {
                    updateInfo = AdvertDownloadTask(result.filePath)
                    // The save path is apkDir, then fileName, then ".apk".
                    updateInfo!!.setSavePath(AppConstants.apkDir + result.fileName + ".apk")
                    updateInfo!!.setUpgradeDescription(result.upgradeDescription)
                    updateInfo!!.setFileVersion(result.fileVersion)
                    if (result.needUpgrade == 1) {
                        startDownload(false)
                    } else if (result.needUpgrade == 2) {
                        startDownload(true)
                    }
                }
            }
        }))
    }

    private fun initViews() {
        val versionTitle = findViewById<TextView>(R.id.about_version)
        val versionName = AppUtils.getAppVersionName(this)
        versionTitle.text = "版本号：$versionName"

        val versionCheck = findViewById<TextView>(R.id.version_check)
        versionCheck.setOnClickListener(VersionCheckClickListener(versionCheck, 2000, this))

        val feedBack = findViewById<TextView>(R.id.feed_back)
        feedBack.setOnClickListener(FeedbackClickListener(feedBack, 2000))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_about_app)

        initViews()
    }

    override fun onBackPressed() {
        // Finishes through ActivityManager and does not call super.
        ActivityManager.getInstance().finishActivity(this)
    }

    /**
     * 开始下载
     * @param force 是否强制升级
     */
    fun startDownload(force: Boolean) {
        // Stored before the permission check because the permission path shows the dialog later
        // from onRequestPermissionsResult.
        this.forceUpgrade = force
        // The spread passes the storage permission array as varargs; lacks holds only those still
        // denied.
        val lacks: List<String> = permissionsChecker.findDeniedPermissions(*permissionsChecker.storagePermissions)
        if (lacks.isNotEmpty()) {
            permissionsChecker.requestWithRationale(this, "有新版安装包下载，需要获取您的手机存储权限后继续下载",
                    object : PermissionsChecker.PermissionCallback {

                        override fun onConfirm() {
                            // Requests only the denied permissions, and only after the user
                            // confirms the rationale.
                            requestPermissions(lacks, permissionRequestCode)
                        }
                    })
        } else {
            // The direct path prepares the directory before the dialog; the last argument is true
            // when installing from unknown sources is not enabled.
            AppUtils.prepareDir()
            DialogUtils.showUpgradeDialog(this, updateInfo, forceUpgrade, !AppUtils.isUnknownSourceEnabled(this))
        }
    }

    /**
     * 请求权限
     * @param lacks 需要请求的权限
     */
    private fun requestPermissions(lacks: List<String>, requestCode: Int) {
        // Copies the list into the Array<String?> that ActivityCompat.requestPermissions takes.
        val permissions = arrayOfNulls<String>(lacks.size)
        for (i in lacks.indices) {
            permissions[i] = lacks[i]
        }
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val apply = permissionsChecker.handleRequestPermissionsResult(this, requestCode, permissions, grantResults)
        // Both the request code and a RESULT_GRANTED outcome are required; any other result leaves
        // the dialog closed.
        if (requestCode == permissionRequestCode && apply == PermissionsChecker.RESULT_GRANTED) {
            // Same flag as in startDownload: true only when unknown sources are not enabled.
            if (AppUtils.isUnknownSourceEnabled(this)) {
                DialogUtils.showUpgradeDialog(this, updateInfo, forceUpgrade, false)
            } else {
                DialogUtils.showUpgradeDialog(this, updateInfo, forceUpgrade, true)
            }
        }
    }

}
