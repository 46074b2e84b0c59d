/*
 * Runs the main screen: a fragment tab host with three tabs, plus handling of launch intent
 * extras, an announcement check and an optional upgrade flow. onCreate sets the layout before
 * processLaunchIntent so the tab host can be found, then requests announcements. The upgrade path
 * runs from processLaunchIntent into installUpdate, which either shows the dialog at once or asks
 * for storage permission and resumes in onRequestPermissionsResult with the shared updateInfo.
 * Back keys go through dispatchKeyEvent and onBackPressed into a two-press exit.
 */
package com.code.youpos.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.base.ChanJetApplication
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.bean.AnnounceInfo
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.homepage.AddUndersignCardLimitActivity
import com.code.youpos.ui.activity.homepage.ServiceFeeActivity
import com.code.youpos.ui.fragment.HomePageFragment
import com.code.youpos.ui.fragment.MineFragment
import com.code.youpos.ui.fragment.WalletFragment
import com.code.youpos.ui.view.TabFragmentTabHost
import com.code.youpos.ui.view.TabsViewIndicator
import com.code.youpos.update.download.task.AdvertDownloadTask
import com.code.youpos.common.uitls.Permissions.PermissionsChecker
import com.code.youpos.util.AppUtils
import com.code.youpos.util.DialogUtils
import com.code.youpos.util.TokenManager

import java.util.Collections
import java.util.HashMap

class MainActivity : BaseActivity() {

    /**
     * Built from launch extras; stays null unless the intent sets isServiceUpdate, and is read
     * again after the permission result.
     */
    private var updateInfo: AdvertDownloadTask? = null
    /**
     * Time of the last unconfirmed back press in milliseconds; 0 means none recorded yet.
     */
    private var lastBackPressTime: Long = 0

    private val permissionsChecker by lazy { PermissionsChecker(this) }

    // Tab相关
    private val homeTitle = "首页"
    private val walletTitle = "营收管理"
    private val mineTitle = "我的"
    private val storageRequestCode = 122

    // 缓存findViewById结果
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns true when this press comes within 2000 ms of the recorded one, otherwise records now
     * and returns false. Example: presses at 10000 and 11500 give false then true; at 10000 and
     * 13000 give false twice, the second restarting the window.
     */
    private fun isSecondBackPress(): Boolean {
        if (lastBackPressTime == 0L) {
            lastBackPressTime = System.currentTimeMillis()
            return false
        }
        val diff = System.currentTimeMillis() - lastBackPressTime
        return if (diff <= 2000) {
            true
        } else {
            lastBackPressTime = System.currentTimeMillis()
            false
        }
    }

    /**
     * Must run before addTabs, since tabs can only be added once the host has the fragment manager
     * and container.
     */
    private fun setupTabHost() {
        (findViewCached(android.R.id.tabhost) as TabFragmentTabHost)
            .setup(this, supportFragmentManager, R.id.main_container)
    }

    private fun addTabs() {
        addTab(homeTitle, R.drawable.tab_home_page_btn, HomePageFragment::class.java)
        addTab(walletTitle, R.drawable.tab_wallet_btn, WalletFragment::class.java)
        addTab(mineTitle, R.drawable.tab_mine_btn, MineFragment::class.java)
    }

    /**
     * Update extras are handled before the tabs are built; a JGactionType of "22" also opens the
     * service fee screen on top.
     */
    private fun processLaunchIntent() {
        if (intent.getBooleanExtra("isServiceUpdate", false)) {
            updateInfo = AdvertDownloadTask(intent.getStringExtra("download_url"))
            updateInfo?.let {
                it.setFileName(intent.getStringExtra("name"))
                it.setFileVersion(intent.getStringExtra("version_no"))
                it.setUpgradeDescription(intent.getStringExtra("version_desc"))
            }
            installUpdate()
        }

        setupTabHost()
        addTabs()

        if ("22" == intent.getStringExtra("JGactionType")) {
            openActivity(ServiceFeeActivity::class.java)
        }
    }

    /**
     * Consumes every back key event so default handling never runs; only ACTION_UP calls
     * onBackPressed, so one physical press counts once.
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
     * Sends empty parameters and shows at most one dialog: the first entry with announceStatus 1
     * after sorting by AnnounceInfo's own ordering.
     */
    fun fetchAnnouncements() {
        addDisposable(
            NetWorks.FindQktAnnounce(
                hashMapOf<String, String>(),
                object :
                    CommDataObserver<AnnounceInfo>(
                        this@MainActivity,
                        false
                    ) {
                    override fun onSuccess(resultData: List<AnnounceInfo>) {
                        super.onSuccess(resultData)
                        if (resultData.isNotEmpty()) {
                            Collections.sort(resultData)
                            // "kong" applies when no id is stored; the dialog is skipped when the
                            // stored id equals the candidate's.
                            val currentId = ChanJetApplication.storage.getString("announcedId", "kong")
                            resultData.find { it.announceStatus == 1 }?.let { info ->
                                if (currentId != info.id) {
                                    DialogUtils.showAnnounceDialog(
                                        this@MainActivity,
                                        info.announceTitle,
                                        info.announceContent,
                                        "不再提示",
                                        AnnounceDismissAction(
                                            info
                                        )
                                    )
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * If any storage permission is denied, shows a rationale and then requests just the denied
     * ones with storageRequestCode; otherwise prepares the directory and shows the upgrade dialog,
     * whose last argument is true when unknown-source installs are not enabled.
     */
    fun installUpdate() {
        val permissionList =
            permissionsChecker.findDeniedPermissions(*permissionsChecker.storagePermissions)

        if (permissionList.isNotEmpty()) {
            permissionsChecker.requestWithRationale(
                this,
                "有新版安装包下载，需要获取您的手机存储权限后继续下载",
                object :
                    PermissionsChecker.PermissionCallback {
                    override fun onConfirm() {
                        requestPermissionList(permissionList, storageRequestCode)
                    }
                })
        } else {
            AppUtils.prepareDir()
            DialogUtils.showUpgradeDialog(
                this,
                updateInfo,
                false,
                !AppUtils.isUnknownSourceEnabled(this)
            )
        }
    }

    override fun onBackPressed() {
        if (isSecondBackPress()) {
            ActivityManager.getInstance().finishAllActivities()
            ActivityManager.getInstance().exitApp(application)
        } else {
            val toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 处理特殊跳转
        if (intent.getBooleanExtra("ic_back", false)) {
            // With the ic_back extra, the card limit screen is started before this layout is set,
            // and receives the same flag.
            startActivity(
                Intent(
                    this, AddUndersignCardLimitActivity::class.java
                ).putExtra("ic_back", true)
            )
        }

        // Must precede processLaunchIntent, because the tab host lookups depend on this layout.
        setContentView(R.layout.activity_main)
        TokenManager.getInstance().attach(this)

        processLaunchIntent()
        fetchAnnouncements()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        val result = permissionsChecker.handleRequestPermissionsResult(
            this, requestCode, permissions, grantResults
        )

        // Shows the upgrade dialog only for this activity's storage request and only when the
        // checker reports a grant.
        if (requestCode == storageRequestCode && result == PermissionsChecker.RESULT_GRANTED) {
            DialogUtils.showUpgradeDialog(
                this, updateInfo, false, !AppUtils.isUnknownSourceEnabled(this)
            )
        }
    }

    /**
     * The title doubles as the tab spec tag; the non-null assertion throws if the tab host is
     * missing.
     */
    private fun addTab(tabTitle: String, iconRes: Int, tabClass: Class<*>) {
        val indicator = TabsViewIndicator(this)
        indicator.setTabHint(tabTitle)
        indicator.setTabIcon(iconRes)

        val tabHost = findViewCached(android.R.id.tabhost) as TabFragmentTabHost?
        val tab = tabHost!!.newTabSpec(tabTitle).setIndicator(indicator)

        tabHost.addTab(tab, tabClass, null)
    }

    private fun requestPermissionList(list: List<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, list.toTypedArray(), requestCode)
    }

    // 缓存findViewById结果
    fun findViewCached(id: Int): View? {
        // The map is created on first use; a lookup that finds nothing stores null, so that id is
        // searched again on the next call.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
