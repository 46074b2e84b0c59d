/*
 * Ties each screen's lifetime to the shared ActivityManager stack and to its own RxJava
 * subscriptions, and gives every screen the same toast, error and loading-dialog helpers. onCreate
 * pushes the screen onto the stack, and onDestroy tears things down in a fixed order. exitLogin
 * resets the login flags in AppConfig and in storage before it closes the whole stack.
 */
package com.code.youpos.common.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.util.AppConfig;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: keeps the screen on the ActivityManager stack, holds the requests it
 * started (disposed with the screen), and shows toasts and a loading dialog.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Cleared in onDestroy, so a request registered through addDisposable stops calling back into
     * a destroyed screen; clear keeps the container itself usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Created on the first showLoading call and reused after that; because it is not cancelable,
     * only hideLoading or onDestroy closes it.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, pending requests are dropped
        // next, and the screen leaves the stack before the framework finishes destroying it.
        hideLoading();
        disposables.clear();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void showToast(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showError(Throwable e) {
        // Connection failures get fixed network-error texts. Any other error shows its own
        // message, and a null message shows nothing, because showToast skips empty text.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            showToast("网络异常，请检查网络连接");
        } else if (e instanceof SocketTimeoutException) {
            showToast("网络异常，请求超时");
        } else {
            showToast(e.getMessage());
        }
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        // A closing screen may no longer be able to show a dialog, so the call is dropped.
        if (isFinishing()) {
            return;
        }
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.setMessage(message);
        loading.show();
    }

    protected void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Logs out: clears the login state in storage and in AppConfig, closes every screen and opens
     * the login screen.
     */
    public void exitLogin() {
        AppConfig.isLoggedIn = false;
        AppConfig.userBaseInfo = null;
        ChanJetApplication.storage.putBoolean("is_login", false);
        ChanJetApplication.storage.remove("sessionid");
        // The stack is emptied before the login screen starts, so that screen is not among the
        // ones finished here.
        ActivityManager.getInstance().finishAllActivities();
        startActivity(new Intent(this, LoginAndRegActivity.class));
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }
}
