/*
 * Runs the app's launch screen. It waits for privacy-policy consent, gets a client key (reused
 * from storage while fresh, otherwise fetched from the server), then asks for location, reports
 * device environment data, checks the app license and opens either the lock screen or the login
 * page. Alongside that chain, checkClientKey loads the advert list and may download and play a
 * video advert. Both paths meet in openNextPage through advertShowing and nextPageHeld, so
 * navigation waits while an advert holds the screen. Request codes 120 (location) and 122
 * (storage) link each permission prompt to its branch in onRequestPermissionsResult.
 */
package com.code.youpos.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.reactivex.observers.DisposableObserver;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.code.ldposyou.R;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.AppUtils;
import com.code.youpos.util.DeviceChecks;
import com.code.youpos.util.DialogUtils;
import com.code.youpos.util.EncryptUtil;
import com.code.youpos.util.LocationHelper;
import com.code.youpos.util.LogUtils;
import com.code.youpos.util.StringUtils;
import com.code.youpos.util.TimeUtils;
import com.code.youpos.common.uitls.Permissions.PermissionsChecker;
import com.code.youpos.update.download.task.AdvertDownloadTask;
import com.code.youpos.component.download.core.DownloadManager;
import com.code.youpos.component.download.listener.DownloadListener;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.Advert;
import com.code.youpos.common.bean.AppTestLicense;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.GetClientPrivateKeyBean;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.threelib.retrofit.sm2.SMEncrypt;
import com.code.youpos.threelib.retrofit.utils.OkHttp3Utils;
import com.code.youpos.ui.activity.h5.HtmlViewActivity;
import com.code.youpos.ui.activity.login.ActivityLockviewActivity;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.ui.view.dialog.ConfirmDialog;
import com.code.youpos.ui.view.dialog.PromptDialog;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private PermissionsChecker permissionHelper;
    private SurfaceView surface;
    private MediaPlayer mediaPlayer;

    /**
     * True while a downloaded or playing advert owns the screen; openNextPage only records a
     * request while it is set.
     */
    private boolean advertShowing;
    /** Set when openNextPage was called while the advert held navigation. */
    private boolean nextPageHeld;
    private AdvertDownloadTask advertDownloader;

    /**
     * Key and save time read from storage in initViews; the key is reused only when it is
     * non-empty and TimeUtils.isExpired reports the time as not lapsed.
     */
    private String clientValue;
    private long clientTime;

    /**
     * Time of the last back-key release that showed the exit toast; starting at zero means the
     * first press always shows it.
     */
    private long lastBackPressTime = 0;

    private String videoPath;

    private Button skipButton;
    private LocationHelper locationHelper;

    /**
     * Advert to play, set before every storage-permission check so the code-122 result can still
     * reach it.
     */
    Advert advert;
    /**
     * Attempts made so far at the key request; starting at 1, it allows three attempts before the
     * retry dialog.
     */
    private int retryCount = 1;
    /**
     * Stays null if reading the device number throws; it is sent in the key request and used for
     * its sign field.
     */
    private String deviceNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welecome);
        initViews();
    }


    /**
     * 确认基础信息
     */
    private void checkClientKey() {
        //判断私钥是否为空
        if (StringUtils.isEmpty(AppConfig.clientKey)) {
            // No usable key, so one is fetched first; the fetch's success path goes on to the
            // location check.
            fetchClientPrivateKey();
        } else {
            // With a valid key the flow goes straight to location. In both cases the advert list
            // is loaded next, so the advert runs alongside the key and license requests.
            checkLocationPermission();
        }
        //加载广告
        loadAdverts();
    }

    /**
     * 获取广告文件
     */
    private void loadAdverts() {
        // Needs no key. Errors are ignored, and with no advert advertShowing stays false, so
        // navigation is never held.
        addDisposable(NetWorks.getAppStaticFileList(null, new CommDataObserver<Advert>(this, false, true) {
            @Override
            public void onSuccess(List<Advert> list) {
                // Each entry with fileType 2 and a non-empty path is handled. A path equal to the
                // stored advert_cache was downloaded before and goes straight to the permission
                // check; any other path is downloaded first. playAdvertVideo still downloads the
                // advert if the cached file is gone.
                for (Advert advert : list) {
                    //广告文件
                    if (advert.getFileType() == 2 && !StringUtils.isEmpty(advert.getFilePath())) {
                        //判断是否是同一个文件
                        if (advert.getFilePath().equals(ChanJetApplication.storage.getString("advert_cache"))) {
                            WelcomeActivity.this.advert = advert;
                            // Uses the same formula as downloadAdvert's save path. For example,
                            // file name promo gives apkDir + "promo.mp4".
                            WelcomeActivity.this.advertVideoPath = AppConstants.apkDir + advert.getFileName() + ".mp4";
                            checkStoragePermission();
                        } else {
                            downloadAdvert(advert);
                        }
                    }
                }
            }

            @Override
            public void onErrorOprate(CommonData commonData) {

            }
        }));
    }

    private void checkLocationPermission() {
        // Decides between asking the user for location permission and reading a fix directly.
        List<String> list = permissionHelper.findDeniedPermissions(permissionHelper.locationPermissions);
        if (list.size() > 0) {
            DialogUtils.showConfirmDialog(this, "权限申请", "为了正常识别手机设备信息，保证您在使用支付功能时的安全性，请您允许优POS Pro使用手机定位权限。",
                    "以后再说", "允许", ContextCompat.getColor(WelcomeActivity.this, R.color.c_E60012), new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onRightClick() {
                    // The user's answer arrives in onRequestPermissionsResult under code 120.
                    requestPermissionList(list, 120);
                }

                @Override
                public void onLeftClick() {
                    //拒绝直接进行appTest
                    checkAppLicense();
                }
            });
        } else {
            //获取定位信息
            locationHelper = new LocationHelper(this, new LocationHelper.LocationListener() {
                // Guards against a second report if more fixes arrive before stop takes effect.
                boolean handled = false;

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A valid fix stops updates and reports its coordinates once. A null location
                    // or a server error only shows a message, and nothing continues from this
                    // callback.
                    if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                        locationHelper.stop();
                        if (!handled) {
                            handled = true;
                            reportEnvironment(location.getLongitude(), location.getLatitude());
                        }
                    } else {
                        //失败
                        showMessage("地址获取失败，请退出重试！");
                    }
                }
            });
        }
    }

    private void initViews() {
        try {
            // A failure is only printed, leaving deviceNo null.
            deviceNo = StringUtils.getDeviceNo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        permissionHelper = new PermissionsChecker(this);
        surface = findViewById(R.id.surface);
        skipButton = findViewById(R.id.skip);

        ((TextView) findViewById(R.id.tv_version)).setText(AppUtils.getAppVersionName(this));

        // A rooted device only gets a warning; startup continues.
        if (DeviceChecks.isRooted()) {
            showMessage("当前设备已ROOT，请确保支付环境安全！");
        }
        //local store client value
        clientValue = ChanJetApplication.storage.getString("client_value", "");
        clientTime = ChanJetApplication.storage.getLong("client_time");
        // Cleared first, so a key left from earlier in the same process is not reused when the
        // stored one is missing or expired.
        AppConfig.clientKey = "";
        if (!StringUtils.isEmpty(clientValue) && !TimeUtils.isExpired(System.currentTimeMillis(), clientTime)) {
            AppConfig.clientKey = clientValue;
        }
        //读取隐私状态，判断是否进行访问网络
        boolean isReadyPrivacyPolicy = ChanJetApplication.storage.getBoolean("yinsi_status", false);
        // Without recorded consent, no request is made until the user agrees in showPrivacyPolicy.
        if (isReadyPrivacyPolicy) {
            checkClientKey();
        } else {
            showPrivacyPolicy();
        }
    }

    private void prepareVideo() {
        try {
            // Reset returns the player to its idle state, so it can take a data source again each
            // time the surface is recreated.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surface.getHolder());
            // Prepares synchronously; playback itself is started in onPrepared. Any failure is
            // only logged, and advertShowing stays true until the skip button or an advert tap
            // releases it.
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            LogUtils.log("-----------------------watchErrorStart", e.toString());
            e.printStackTrace();
            LogUtils.log("-----------------------watchErrorEnd", e.toString());
        }
    }

    private void showDisagreeDialog() {
        // The left button leads to the final exit prompt; the right one reopens the policy.
        DialogUtils.showPromptDialog(WelcomeActivity.this, getString(R.string.str_yinsi_cancel_title), getString(R.string.str_yinsi_cancel), "仍不同意", "查看协议", new PromptDialog.DialogListener() {
            @Override
            public void onRightClick() {
                showPrivacyPolicy();
            }

            @Override
            public void onLeftClick() {
                showPrivacyExitDialog();
            }

            @Override
            public void onContentClick() {

            }
        });
    }

    private void showPrivacyExitDialog() {
        // Last step of the refusal path: the left button closes every activity and exits the app,
        // and the right one returns to the policy.
        DialogUtils.showPromptDialog(WelcomeActivity.this, "隐私保护提示", getString(R.string.str_yinsi_again), "不同意并退出", "再想想", new PromptDialog.DialogListener() {
            @Override
            public void onRightClick() {
                showPrivacyPolicy();
            }

            @Override
            public void onLeftClick() {
                ActivityManager.getInstance().finishAllActivities();
                ActivityManager.getInstance().exitApp(WelcomeActivity.this.getApplication());
            }

            @Override
            public void onContentClick() {

            }
        });
    }

    private void showPrivacyPolicy() {
        DialogUtils.showPromptDialog(WelcomeActivity.this, "优POS Pro隐私政策", getString(R.string.str_yinsi_request), "不同意", "同意", new PromptDialog.DialogListener() {
            @Override
            public void onRightClick() {
                //用户点击了同意按钮
                ChanJetApplication.storage.putBoolean("yinsi_status", true);
                //发送广播
                Intent intent = new Intent();
                // Consent is saved first, so the next launch skips this dialog. Then an
                // app-specific broadcast announces it and the startup chain begins.
                intent.setAction("com.code.youpos.yinsiBroadcast");
                sendBroadcast(intent);
                checkClientKey();
            }

            @Override
            public void onLeftClick() {
                //用户点击了不同意按钮
                showDisagreeDialog();
            }

            @Override
            public void onContentClick() {
                // Tapping the dialog content opens the full policy in HtmlViewActivity.
                startActivity(new Intent(WelcomeActivity.this,
                        HtmlViewActivity.class)
                        .putExtra("title", "优POS Pro隐私政策")
                        .putExtra("url", AppConstants.privacyPolicyUrl));
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event, down or up, is consumed, so the system never closes this screen
        // itself; only a second release within 2000 ms calls finish. For example, with releases at
        // 10000 and 11500 ms, the first shows the toast and stores 10000, and the second differs
        // by 1500 and finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    Toast toast = Toast.makeText(WelcomeActivity.this, "再按一次返回键,退出程序", Toast.LENGTH_LONG);
                    //设置弹出框是否在中心位置水平和垂直方向
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    //关闭APP
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 121 reruns the whole check, including another advert list request.
        if (requestCode == 121) {
            checkClientKey();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The end of playback clears the hold and navigates without advert extras.
        advertShowing = false;
        LogUtils.log("-----onCompletion", "onCompletion post");
        openNextPage(null);
    }

    @Override
    protected void onDestroy() {
        // Frees the player on destroy, whichever advert path ran.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts as soon as preparation finishes, then seeks to the first frame.
        mediaPlayer.start();
        mediaPlayer.seekTo(0);
    }

    /**
     * For 120 (location), RESULT_GRANTED or RESULT_ASK_AGAIN reruns the check, which asks again if
     * still denied; anything else goes on to the license check. For 122 (storage), either of them
     * starts playback and a denial ends the advert's hold.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper reduces the grant arrays to one result code, which is compared below for each
        // request code.
        int checkResult = permissionHelper.handleRequestPermissionsResult(WelcomeActivity.this, requestCode, permissions, grantResults);
        if (requestCode == 120) {
            //定位
            if (checkResult == PermissionsChecker.RESULT_GRANTED || checkResult == PermissionsChecker.RESULT_ASK_AGAIN) {
                checkLocationPermission();
            } else {
                //拒绝直接进行appTest
                checkAppLicense();
            }
        } else if (requestCode == 122) {
            if (checkResult == PermissionsChecker.RESULT_GRANTED || checkResult == PermissionsChecker.RESULT_ASK_AGAIN) {
                playAdvertVideo(advert, advertVideoPath);
            } else {
                // Denied: no advert plays, so its hold ends and a page held meanwhile opens.
                advertShowing = false;
                if (nextPageHeld) {
                    openNextPage(null);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player exists only after playAdvertVideo, which also registered this callback, so a
        // surface created before then prepares nothing.
        if (mediaPlayer != null) {
            prepareVideo();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    //此处执行完成后就表示已经加载好 可以直接登录了
    private void checkAppLicense() {
        // Sends the app license and version. A status of 1 ends startup by opening the next page,
        // which may still wait for the advert.
        Map<String, String> map = new HashMap<>();
        map.put("license", DeviceChecks.getAppLicense(this));
        map.put("fileVersion", AppUtils.getAppVersionName(WelcomeActivity.this));
        addDisposable(NetWorks.AppTestLicense(map, new CommDataObserver<AppTestLicense>(this, false) {
            @Override
            public void onSuccess(AppTestLicense appTestLicense) {
                // Any status other than 1 offers only exits: both buttons kill the process, and
                // the right one first opens the server's download page.
                if (appTestLicense.getStatus() == 1) {
                    openNextPage(null);
                } else {
                    DialogUtils.showConfirmDialog(WelcomeActivity.this, "温馨提示", "APP证书问题，请去官网下载正版APP", "退出", "下载", ContextCompat.getColor(WelcomeActivity.this, R.color.c_C20E27), new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onRightClick() {
                            Uri uri = Uri.parse(AppConfig.getBaseUrl() + "/v1/posmerapp/appFileDownload");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void onLeftClick() {
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }
                    });//证书不对退出
                }
            }
        }));

    }

    /**
     * 获取私钥
     */
    final void fetchClientPrivateKey() {
        // The outer catch only prints, so a failure while building the request stops the flow with
        // no message.
        try {
            //优先判断网络
            if (!OkHttp3Utils.isNetworkAvailable(this)) {
                // With no network, neither a request nor a retry follows.
                showMessage("无网络，请打开网络！");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("deviceNo", deviceNo);
            // The master key is sent SM2-encrypted, and the sign field is deviceNo encrypted with
            // SM4 under the same master key.
            map.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getMasterKey()));
            map.put("applicationType", "1");
            map.put("osType", "1");
            map.put("appVersion", AppUtils.getAppVersionName(this));
            map.put("sign", SMEncrypt.SM4Enc(deviceNo, AppConfig.getMasterKey()));
            //请求接口
            addDisposable(NetWorks.GetClientPrivateKey(map, new DisposableObserver<GetClientPrivateKeyBean>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable t) {
                    // Errors that arrive after the activity began finishing are dropped.
                    if (isFinishing()) {
                        return;
                    }
                    // An unknown host only shows a message; no retry is counted or made.
                    if (t instanceof UnknownHostException) {
                        showMessage("网络异常，请求超时");
                    } else {
                        showError(t);
                        // retryCount starts at 1. The first failure makes it 2 and retries, the
                        // second makes it 3 and retries, and the third fails this test and shows
                        // the dialog, so there are three attempts in all. The count is never
                        // reset, so a retry from the dialog that fails again shows the dialog
                        // directly.
                        if (retryCount < 3) {
                            //重试
                            retryCount++;
                            fetchClientPrivateKey();
                        } else {
                            //弹窗
                            runOnUiThread(() ->
                                    DialogUtils.showConfirmDialog(WelcomeActivity.this, "温馨提示", "获取私钥失败，尝试重新获取",
                                            "重试", "退出",
                                            ContextCompat.getColor(WelcomeActivity.this, R.color.c_C20E27),
                                            new RetryDialogListener(WelcomeActivity.this))
                            );


                        }
                    }
                }

                @Override
                public void onNext(GetClientPrivateKeyBean getClientPrivateKeyBean) {
                    // On success, the returned key is decrypted with SM4 under the master key and
                    // stored with the current time, so initViews can judge its age on the next
                    // launch; then the location check starts. Any other code, or a thrown
                    // exception, only shows a message.
                    try {
                        //获取成功
                        if (AppConfig.successCode.equals(getClientPrivateKeyBean.getCode())) {
                            //返回了新的Key
                            AppConfig.clientKey = SMEncrypt.SM4Dec(getClientPrivateKeyBean.getData().getKey(),AppConfig.getMasterKey());
                            //Save private key
                            ChanJetApplication.storage.putString("client_value", AppConfig.clientKey);
                            ChanJetApplication.storage.putLong("client_time", System.currentTimeMillis());
                            checkLocationPermission();
                        } else {
                            showMessage(getClientPrivateKeyBean.getMessage());

                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Advert
    void checkStoragePermission() {
        // Storage permission is needed to read the advert file; any denied permissions are
        // requested under code 122.
        List<String> list = permissionHelper.findDeniedPermissions(permissionHelper.storagePermissions);
        if (list.size() > 0) {
            requestPermissionList(list, 122);
        } else {
            playAdvertVideo(advert, advertVideoPath);
        }
    }

    String advertVideoPath;

    private void downloadAdvert(final Advert advert) {
        // Only onDownloadSuccess is overridden here, so a failed download sets nothing and
        // advertShowing stays false.
        advertDownloader = new AdvertDownloadTask(advert.getFilePath(), new DownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // Setting the hold here also covers the permission prompt before playback, so a
                // license result that arrives meanwhile is held.
                advertShowing = true;
                // Recording the path lets the next launch's advert list match it and skip the
                // download.
                ChanJetApplication.storage.putString("advert_cache", advert.getFilePath());

                LogUtils.log("-----下载成功 = ", advertDownloader.getSavePath());
                WelcomeActivity.this.advert = advert;
                WelcomeActivity.this.advertVideoPath = AppConstants.apkDir + advert.getFileName() + ".mp4";
                checkStoragePermission();
            }
        });
        // This is the same path that the list handler and playback derive, so all three point at
        // one file.
        advertDownloader.setSavePath(AppConstants.apkDir + advert.getFileName() + ".mp4");
        //启动下载
        DownloadManager.getInstance().addTask(advertDownloader);
    }

    /**
     * Only notes the call while advertShowing is true; each way out of the advert clears it first. Called
     * from both the license check and the advert, whichever finishes last navigates.
     */
    private void openNextPage(Advert clickAdvert) {
        if (!advertShowing) {
            // first_start is cleared on the first navigation; later calls leave it false.
            if (ChanJetApplication.storage.getBoolean("first_start", true)) {
                ChanJetApplication.storage.putBoolean("first_start", false);
            }
            //解锁
            String userName = EncryptUtil.decrypt(ChanJetApplication.storage.getString("user_names", ""));

            // The lock screen opens only for a non-empty decrypted user name whose lock_status key
            // (the prefix plus that name) is true; otherwise the login page opens. For example,
            // name A with lock_statusA set to true goes to the lock screen with actionType 2.
            if (ChanJetApplication.storage.getBoolean("lock_status" + userName, false) && !StringUtils.isEmpty(userName)) {
                Intent intent = new Intent(this, ActivityLockviewActivity.class);
                intent.putExtra("actionType", 2);
                intent.putExtra("name", userName);
                // Both targets receive the launching intent's JGactionType extra unchanged.
                intent.putExtra("JGactionType", getIntent().getStringExtra("JGactionType"));
                attachAdvertExtras(clickAdvert, intent);
                startActivity(intent);
                // Finishing removes this screen, so going back from the next page does not return
                // here.
                finish();
            } else {
                Intent intent = new Intent(this, LoginAndRegActivity.class);
                intent.putExtra("JGactionType", getIntent().getStringExtra("JGactionType"));
                attachAdvertExtras(clickAdvert, intent);
                startActivity(intent);
                finish();
            }
        } else {
            // Only noted here. The storage-denial branch is the only reader of this flag; skip,
            // completion and advert taps call openNextPage directly.
            nextPageHeld = true;
        }
    }

    private void attachAdvertExtras(Advert clickAdvert, Intent intent) {
        // Only an advert tap passes an advert. Its jump path travels as the url extra, with a
        // fixed title and a clickAdvert flag.
        if (clickAdvert != null) {
            intent.putExtra("clickAdvert", true);
            intent.putExtra("title", "活动");
            intent.putExtra("url", clickAdvert.getJumpPath());
        }
    }

    //系统扫描信息进行收集
    private void reportEnvironment(double longitude, double latitude) {
        Map<String, String> map = new HashMap<>();
        // Boolean checks are sent as the strings "1" or "0"; numbers become strings by
        // concatenation.
        map.put("isVm", (DeviceChecks.isVirtualMachine() ? "1" : "0"));
        map.put("isVpn", (DeviceChecks.isVpnConnected() ? "1" : "0"));
        map.put("isRoot", (DeviceChecks.isRooted() ? "1" : "0"));
        map.put("applicationList", DeviceChecks.getApplicationList(this));
        map.put("longitude", longitude + "");
        map.put("latitude", latitude + "");
        map.put("ip", AppUtils.getIpAddress(this));
        map.put("sysVersion", AppUtils.getSystemVersion() + "");
        map.put("osType", "1");
        map.put("internetType", AppUtils.getNetworkType(this));
        map.put("mobileModel", android.os.Build.MODEL);
        map.put("imei", AppUtils.getImei(this));
        map.put("mac", AppUtils.getMacAddress(WelcomeActivity.this));
        addDisposable(NetWorks.AppEnvironmentalDetection(map, new DisposableObserver<CommonData>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors only show a message, and the startup chain stops here.
                if (e instanceof UnknownHostException) {
                    showMessage("网络异常，请求超时");
                } else {
                    showMessage("环境监测" + e.getMessage());
                }
            }

            @Override
            public void onNext(CommonData commonData) {
                // Success continues to the license check. Any other code clears only the stored
                // key, so the next launch finds it empty and fetches a new one; the in-memory key
                // stays for this run.
                if (AppConfig.successCode.equals(commonData.getCode())) {
                    checkAppLicense();
                } else {
                    //拒绝并清除私钥
                    ChanJetApplication.storage.putString("client_value", "");
                    showMessage(commonData.getMessage());
                }
            }
        }));
    }

    private void requestPermissionList(List<String> checkPermissionList, int permissionType) {
        // Copies the denied list into the array that requestPermissions takes; permissionType
        // becomes the request code seen in onRequestPermissionsResult.
        String[] permissions = new String[checkPermissionList.size()];
        for (int i = 0; i < checkPermissionList.size(); i++) {
            permissions[i] = checkPermissionList.get(i);
        }
        ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, permissionType);
    }

    private void playAdvertVideo(Advert advert, String filePath) {
        AppUtils.prepareDir();
        // A cached record whose file is missing falls back to a fresh download.
        if (new File(filePath).exists()) {
            try {
                LogUtils.log("-----FileNoProblem", "FileNoProblem");
                // From here the advert holds navigation until the skip button, an advert tap or
                // the end of playback releases it.
                advertShowing = true;
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(v -> {
                    advertShowing = false;
                    openNextPage(null);
                });
                // Rebuilt from the advert's file name with the same formula every caller uses for
                // filePath; prepareVideo reads it.
                videoPath = AppConstants.apkDir + advert.getFileName() + ".mp4";
                surface.getHolder().setKeepScreenOn(true);
                // Registering the callback leads to surfaceCreated, which prepares the video once
                // the player created below exists.
                surface.getHolder().addCallback(this);
                surface.setVisibility(View.VISIBLE);
                //广告点击功能
                if (advert.isJumpSupport() == 1) {
                    surface.setOnClickListener(v -> {
                        LogUtils.log("-------surface.setOnClickListener", "surface.setOnClickListener");
                        advertShowing = false;
                        openNextPage(advert);
                    });
                }
                mediaPlayer = new MediaPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log("-------advertCache", e.getMessage());
            }
        } else {
            //开启下载
            downloadAdvert(advert);
        }
    }
}
