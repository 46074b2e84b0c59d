/*
 * Sets up process-wide state for the app. attachBaseContext installs MultiDex, wraps the prior
 * uncaught-exception handler and may stop the finalizer watchdog. onCreate then stores the
 * instance and the preferences helper in static fields, and runs initServices at once if the
 * stored privacy flag is true, otherwise only after a broadcast. Both paths end with the default
 * HTTPS socket factory replaced.
 */
package com.code.youpos.common.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDex;

import com.code.youpos.core.data.prefs.PreferencesHelper;
import com.code.youpos.util.AppUtils;
import com.code.youpos.common.greendao.DaoMaster;
import com.code.youpos.common.greendao.DbOpenHelper;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ChanJetApplication extends Application {
    /**
     * Assigned in onCreate; getInstance returns it from then on.
     */
    private static ChanJetApplication instance;

    private PrivacyBroadcastReceiver receiver;

    public static PreferencesHelper storage;


    /**
     * Field initializers run at construction, before attachBaseContext replaces the handler, so
     * this keeps the prior default handler.
     */
    final Thread.UncaughtExceptionHandler defaultExceptionHandler =   Thread.getDefaultUncaughtExceptionHandler();


    /**
     * Uses reflection on Android P and later to set mHiddenApiWarningShown on the current
     * ActivityThread; each reflective block catches its own exception, so one failing does not
     * skip the other.
     */
    private void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    * 禁用FinalizerWatchdogDaemon守护模块
    * */

    private void stopFinalizerWatchdog() {
        String curModel = AppUtils.getDeviceModel();

        // Only models whose name contains one of the two listed strings take this path; a null or
        // empty model skips it.
        if(!TextUtils.isEmpty(curModel) && (curModel.contains("OPPO R9") || curModel.contains("OPPO A5"))) {
            try {
                // Reads the daemon's static INSTANCE and invokes the stop method declared on its
                // superclass; any Throwable is caught and printed.
                Class<?> daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method stop = daemonClass.getSuperclass().getDeclaredMethod("stop");
                stop.setAccessible(true);
                Field field = daemonClass.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object watchdog = field.get(null);
                stop.invoke(watchdog);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    public static ChanJetApplication getInstance() {
        if(instance == null){
            instance = new ChanJetApplication();
        }
        return instance;
    }

    public static PreferencesHelper getStorage() {
        storage = PreferencesHelper.getInstance(AppConstants.sharedPrefsName, getInstance());
        return storage;
    }

    /**
     * A null KeyStore makes the factory use the system CA store; the socket factory is set last,
     * so any failure leaves the previous default in place.
     */
    private void initDefaultSslContext() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), new SecureRandom());

            // 设置默认的 SSLSocketFactory
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

        }
    }

    private void initNoticeDatabase(){
        DbOpenHelper openHelper = new DbOpenHelper(this, "youpos_notice.db", null);
        SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
        new DaoMaster(writableDatabase).newSession();
    }

    /**
     * Runs either from onCreate or from the receiver; it ends by unregistering the receiver if one
     * was registered, so later broadcasts do not rerun it.
     */
    void initServices()  {
        //注册bugly全局异常捕捉
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        disableHiddenApiWarning();
        Vibrator vibratormService=(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE) ;

        initNoticeDatabase();


        if (receiver != null){
            unregisterReceiver(receiver);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this);

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The prior handler is skipped only when both conditions hold; for example, a
                // TimeoutException on the main thread, or any error on the watchdog thread, is
                // still passed on.
                if (!t.getName().equals("FinalizerWatchdogDaemon") || !(e instanceof TimeoutException)) {
                    defaultExceptionHandler.uncaughtException(t,e);
                }
            }
        });
        stopFinalizerWatchdog();


    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        storage = PreferencesHelper.getInstance(AppConstants.sharedPrefsName, this);

        // A missing flag defaults to false, so a fresh install waits for the broadcast.
        if (storage.getBoolean("yinsi_status", false)){
            // 初始化服务等
            initServices();
        }else {
            // 注册一个隐私广播
            receiver = new PrivacyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.code.youpos.yinsiBroadcast");
            registerReceiver(receiver, intentFilter);
        }

        initDefaultSslContext();
    }

    /**
     * Non-static so that onReceive can call the enclosing initServices; it ignores the intent and
     * relies on the filter set in onCreate.
     */
    class PrivacyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 初始化服务等
            initServices();
        }
    }


}
