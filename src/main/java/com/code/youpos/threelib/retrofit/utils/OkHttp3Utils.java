/*
 * Builds OkHttpClient instances for the Retrofit layers and provides connectivity checks. All
 * clients share one 10 MB disk cache in the NetCache folder of the app cache directory. Each
 * client gets its own cookie jar backed by a persistent cookie store. getOkHttpClient creates its
 * client once and reuses it, while getOkHttpClients and getJFOkHttpClients build a new client on
 * every call and only overwrite the stored field. The HTTPS client installs a custom socket
 * factory and trust manager and accepts only the configured host.
 */
package com.code.youpos.threelib.retrofit.utils;

import lib.logging.http.HttpLogInterceptor;
import lib.logging.http.LogLevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.code.youpos.util.AppConfig;
import com.code.youpos.common.base.ChanJetApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttp3Utils {

    /**
     * This is evaluated when the class loads, so the application instance must exist before any
     * member here is first used. Because all clients share one Cache object, they read and write
     * the same directory.
     */
    private static final File cacheDirectory = new File(ChanJetApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath(), "NetCache");
    private static OkHttpClient mOkHttpClient;
    private static OkHttpClient mOkHttpClients;
    private static OkHttpClient mjfOkHttpClients;

    // 证书的秘钥
    private static final String KEY_PASS = "<keystore-password>";

    /**
     * 配置缓存目录和大小
     */
    private static final Cache cache = new Cache(cacheDirectory, 10 * 1024 * 1024);


    /**
     * Builds a fresh client on each call with logging switched off, cookies, a 15 second ping
     * interval, retries, a 10 second connect timeout and 30 second read and write timeouts.
     * RetrofitUtils calls it only once and keeps the result.
     */
    public static OkHttpClient getJFOkHttpClients() {

        HttpLogInterceptor.Builder builder = new HttpLogInterceptor.Builder();

        builder.setLoggable(false); // 日志是否显示
        builder.setLevel(LogLevel.BASIC);  // 日志级别
        builder.setLogType(Log.INFO);
        builder.setRequestTag("Request");
        builder.setResponseTag("Response");
        HttpLogInterceptor logInterceptor = builder.build();

        mjfOkHttpClients = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)  //  添加日志拦截器
                .cookieJar(new CookiesManager()) //  添加cookie
                // pingInterval 设置WebSocket心跳包发送时间间隔，0为无间隔
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) //设置重连
                .connectTimeout(10, TimeUnit.SECONDS) //  设置超时
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(cache) // 配置缓存
                .build(); //  创建OkHttpClient对象

        return mjfOkHttpClients;
    }

    /**
     * 获取一个OkhttpClient客户端的对象
     */
    public static OkHttpClient getOkHttpClient() {
        // Creates the client lazily without synchronisation. It has no logging or custom TLS and
        // uses 30 second timeouts for connect, read and write.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookiesManager()) //  添加cookie
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(cache) // 配置缓存
                    .build();
        }

        return mOkHttpClient;
    }

    /**
     * Each call creates a new SSLOneHelper and a new client, so a caller that needs one shared
     * connection pool should keep the returned instance.
     */
    public static OkHttpClient getOkHttpClients() {

        HttpLogInterceptor.Builder builder = new HttpLogInterceptor.Builder();
        builder.setLoggable(false); // 日志是否显示
        builder.setLevel(LogLevel.BASIC);  // 日志级别
        builder.setLogType(Log.INFO);
        builder.setRequestTag("Request");
        builder.setResponseTag("Response");

        HttpLogInterceptor logInterceptor = builder.build();

        SSLOneHelper sslHelper = new SSLOneHelper(ChanJetApplication.getInstance());

        mOkHttpClients = new OkHttpClient.Builder()
                .cookieJar(new CookiesManager()) //  添加cookie
                .addInterceptor(logInterceptor)  //  添加日志拦截器
                .sslSocketFactory(sslHelper.provideSSLSocketFactory(), sslHelper.provideX509TrustManager()) //  自定义Https校验规则
                .hostnameVerifier(((hostname, session) -> {
                    // A host passes only if it equals AppConfig.getHost() exactly and the platform
                    // default verifier also accepts the session. A request to any other domain on
                    // this client fails hostname verification.
                    if (AppConfig.getHost().equals(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                        return true;
                    }
                    return false;
                })) //  配置主机名
                .pingInterval(15, TimeUnit.SECONDS) //  设置WebSocket心跳包发送时间间隔，0为无间隔
                .retryOnConnectionFailure(true) //设置重连
                .connectTimeout(10, TimeUnit.SECONDS) //  设置超时
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(cache) // 配置缓存
                .build(); //  创建OkHttpClient对象

        return mOkHttpClients;
    }

    /**
     * Loads a BKS keystore from the stream with KEY_PASS and uses it as both key material and
     * trust store for a TLS context. Any failure is printed and null is returned, and the stream
     * is closed only on success.
     */
    private static SSLSocketFactory getSocketFactory(InputStream certificates) {
        SSLSocketFactory sslSocketFactory = null;

        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            SSLContext sslContext = SSLContext.getInstance("TLS");

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");

            keyStore.load(certificates, KEY_PASS.toCharArray());
            keyManagerFactory.init(keyStore, KEY_PASS.toCharArray());
            trustManagerFactory.init(keyStore);

            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();

            certificates.close();

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslSocketFactory;

    }

    /**
     * Ping判断网络是否可用
     *
     * @return
     */
    public static boolean isNetPingUsable() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs the system ping command with a count of three against the configured host and
            // blocks until it exits. An exit code of 0 counts as reachable.
            Process ipProcess = runtime.exec(new String[]{"ping", "-c", "3", AppConfig.getHost()});//ping3次
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Needs an active network that reports both connected and state CONNECTED; a missing
     * ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only isAvailable on the active network, so it can pass before a connection is
     * established and is looser than isNetworkAvailable.
     */
    public static Boolean isNetworkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            return false;
        } else {
            return mNetworkInfo.isAvailable();
        }
    }

    /**
     * Connects OkHttp's cookie callbacks to PersistentCookieStore. Each cookie from a response is
     * stored under its URL, and the store's cookies for a URL are returned for each request.
     */
    private static class CookiesManager implements CookieJar {

        private final PersistentCookieStore cookieStore = new PersistentCookieStore(ChanJetApplication.getInstance().getApplicationContext());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A null or empty cookie list is ignored.
            if (cookies != null && cookies.size() > 0) {
                for (Cookie item : cookies) {
                    cookieStore.add(url, item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return cookieStore.get(url);
        }
    }


    /**
     * Logs a message when no active network is available.
     */
    private static class MyIntercepter implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            if (!isNetworkReachable(ChanJetApplication.getInstance().getApplicationContext())) {
                Log.i("Network", "网络异常，请求超时");
            }
            return null;
        }
    }
}
