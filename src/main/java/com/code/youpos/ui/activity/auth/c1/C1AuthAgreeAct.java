/*
 * Shows a contract-signing web page inside a WebView and then polls the merchant record until
 * signing is confirmed. On creation it reads "mobile" and "level" from the launching Intent,
 * requests a signing URL with the mobile number, and loads that URL. When the page navigates to a
 * URL containing "success", a Handler message starts a polling loop that queries the merchant
 * information every five seconds, up to twelve times. File-chooser requests from the page open a
 * photo screen, and the resulting image URI is passed back to the page through the stored WebView
 * callback.
 */
package com.code.youpos.ui.activity.auth.c1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.code.ldposyou.R;
import com.code.youpos.util.DialogUtils;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.bean.AgreeSignUrl;
import com.code.youpos.common.bean.MerchantInformation;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.activity.ChangePhotoActivity;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseResultAct;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.ui.view.StepLineView;
import com.code.youpos.ui.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the WebView, the pending file-chooser callbacks and the pinch-zoom state shared by the
 * touch listener, activity results and lifecycle methods.
 */
public class C1AuthAgreeAct extends BaseActivity implements View.OnClickListener {
    private String mobileNumber;
    private WebView webView;
    /**
     * Single-URI upload callback; it is answered in onActivityResult only when filePathCallback is
     * null.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and cleared once answered; it must be answered exactly once, either
     * with the photo URI or with null in onResume.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * URI of the fixed photo file, rebuilt on every successful activity result before it is handed
     * to the page.
     */
    private Uri cameraImageUri;
    private FrameLayout container;
    /**
     * Finger distance in pixels, recorded when a second pointer goes down; each later move event
     * is compared against it.
     */
    private double pinchStartDistance = 0;
    /**
     * Current scale in percent passed to setInitialScale, kept within 100 to 600.
     */
    private int zoomPercent = 100;
    /**
     * Launch level from the Intent; "101" selects the signStatus check and plain finish on back,
     * while any other value uses the access-node check and the login prompt.
     */
    private String level;

    /**
     * Hands download URLs to whatever app handles ACTION_VIEW for browsable links instead of
     * downloading inside the WebView.
     */
    private void openInBrowser(String url) { //调用系统浏览器下载
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Creates the WebView in code so onDestroy can detach and destroy it, then starts the contract
     * request; mobileNumber must be read before loadContract uses it.
     */
    private void initViews() {
        findViewById(R.id.finish).setOnClickListener(this);
        container = findViewById(R.id.constrain);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        webView.setLayoutParams(layoutParams);
        container.addView(webView);
        mobileNumber = getIntent().getStringExtra("mobile");
        loadContract();
    }

    /**
     * Counts the polling messages since the last "success" navigation, which starts it again.
     */
    int retryCount = 0;

    /**
     * Each message 1 triggers one query. The first comes from the "success" URL; each unconfirmed
     * result schedules the next one after 5000 ms. Message 13 makes retryCount 13, which is over
     * 12, so there are at most 12 queries, about 55 seconds apart from first to last, before the
     * unknown-result dialog appears.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            retryCount++;
            if (retryCount > 12) {
                C1AuthAgreeAct.super.hideLoading();
                timeoutHandler.removeMessages(1);
                DialogUtils.showTipDialog(C1AuthAgreeAct.this, "提示", "签约结果未知", "确定", ContextCompat.getColor(C1AuthAgreeAct.this, R.color.c_000000), null, () -> {
                });
            } else
                querySignResult();
        }
    };

    /**
     * Fetches the merchant information; each outcome either finishes the activity or schedules
     * another handler message, which drives the retry loop.
     */
    private void querySignResult() {
        showLoading("查询签约结果中");
        addDisposable(NetWorks.Information(null, new CommDataObserver<MerchantInformation>(this, false) {
            @Override
            public void onSuccess(MerchantInformation bean) {
                // Level "101" only needs signStatus "1"; any other level waits for accessNode "1",
                // "2" or "3" and then chooses a result screen by gradeMerchLevel.
                if (level.equals("101")) {
                    if ("1".equals(bean.getSignStatus())) {
                        showToast("签约成功");
                        finish();
                    } else {
                        timeoutHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                } else {
                    if ("1".equals(bean.getAccessNode()) || "2".equals(bean.getAccessNode()) || "3".equals(bean.getAccessNode())) {//完成
                        // A gradeMerchLevel of "3" opens the C1 result screen, and any other value
                        // opens the enterprise result screen.
                        if (bean.getGradeMerchLevel().equals("3")) {
                            openActivity(C1AuthResultAct.class);
                            finish();
                        } else if (!bean.getGradeMerchLevel().equals("3")) {//企业认证
                            openActivity(EnterPriseResultAct.class);
                            finish();
                        } else {
                            timeoutHandler.sendEmptyMessageDelayed(1, 5000);
                        }
                    } else {
                        timeoutHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request schedules no further message, so polling stops on the first
                // network error.
                super.onError(e);
                C1AuthAgreeAct.super.hideLoading();
            }
        }));
    }

    /**
     * Request code 4 must match the check in handleFileChooserResult; the extra names the file
     * that onActivityResult later reads from AppConstants.picDir.
     */
    private void openCamera() {
        Intent intent = new Intent(this, ChangePhotoActivity.class);
        intent.putExtra("imag_path", "html_photo.jpg");
        startActivityForResult(intent, 4);
    }

    /**
     * Back is consumed on both down and up, and onBackPressed runs only on ACTION_UP, so one press
     * acts once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Used once the WebView has no history left; any level other than "101" asks for confirmation
     * and sends the user to login instead of just closing.
     */
    void handleBackExit() {
        if (level.equals("101")) {
            finish();
        } else {
            DialogUtils.showConfirmDialog(C1AuthAgreeAct.this, "温馨提示", getString(R.string.enterprise_tologin), "取消", "确定", new ConfirmDialog.ActionDialogListener() {
                @Override
                public void onClick() {
                    openActivity(LoginAndRegActivity.class);
                    finish();
                }
            });
        }
    }

    protected void hideLoading() {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * The signing page URL comes from the server response; nothing is shown in the WebView until
     * this succeeds.
     */
    void loadContract() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobileNumber);
        addDisposable(NetWorks.contractGene(params, new CommDataObserver<AgreeSignUrl>(this) {
            @Override
            public void onSuccess(AgreeSignUrl bean) {
                loadWebPage(bean.getSignH5());
            }
        }));
    }

    /**
     * A cancelled result does nothing here; the pending filePathCallback is then answered with
     * null in onResume, which runs after onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            File cameraImage = new File(AppConstants.picDir + "html_photo.jpg");
            cameraImage.getParentFile().mkdirs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", cameraImage);
            } else {
                cameraImageUri = Uri.fromFile(cameraImage);
            }
            if (uploadCallback == null && filePathCallback == null) {
                return;
            }
            Uri result = null;
            if (data != null) {
                result = data.getData();
            }
            // The Uri[] callback takes priority and receives cameraImageUri, not the Intent data,
            // which is used only by the older single-URI callback.
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    /**
     * Page history is used up before the exit logic in handleBackExit runs.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            //点击返回按钮的时候判断有没有上一页
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else handleBackExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                if (webView.canGoBack()) {
                    //点击返回按钮的时候判断有没有上一页
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                } else finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c1_auth_step_sign);
        StepLineView stepLineView = findViewById(R.id.stepview);
        // The step indicator is shown only for level "3"; a missing "level" extra would fail at
        // the equals call.
        stepLineView.setStep(4);
        level = getIntent().getStringExtra("level");
        if (level.equals("3")) {
            stepLineView.setVisibility(View.VISIBLE);
        } else {
            stepLineView.setVisibility(View.GONE);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes pending poll messages so no query or dialog runs after the activity is gone.
        timeoutHandler.removeMessages(1);
        //删除WebView释放内存
        if (webView != null) {
            // Blanks the page and detaches the view from its parent before destroy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Any chooser callback still pending when the activity returns is released with null so the
     * page can open the chooser again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Called by onProgressChanged for every value below 100; 100 calls hideLoading.
     */
    protected void showProgress(int progress) {
        setProgressBarIndeterminateVisibility(true);
        setProgress(progress);
    }

    public class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            openInBrowser(url);
        }
    }

    /**
     * Starts loading before the clients are set, so the very first navigation events may reach the
     * default clients.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void loadWebPage(final String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Log.i("Deey", "加载url：" + url);
                    if (url.startsWith("market://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        // A navigation to a URL containing "success" starts the polling loop; the
                        // URL then still loads normally through the super call.
                        if (url.contains("success")) {
                            retryCount = 0;
                            timeoutHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // Returning false lets the WebView load the URL itself when starting the
                    // market Intent throws.
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSet = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //(5.0以上)
            webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSet.setBlockNetworkImage(false);
        webSet.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSet.setDatabaseEnabled(true);   //开启 database storage API 功能
        webSet.setAllowContentAccess(true);
        webSet.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSet.setAllowFileAccessFromFileURLs(false);
            webSet.setAllowUniversalAccessFromFileURLs(false);
        }
        webSet.setJavaScriptEnabled(true);
        webSet.setSupportZoom(true);
        webSet.setUseWideViewPort(true);

        webView.setDownloadListener(new DownloadHandler());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    hideLoading();
                } else {
                    showProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Keeps the callback for handleFileChooserResult and always opens the photo screen,
            // ignoring the requested file types.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                C1AuthAgreeAct.this.filePathCallback = filePathCallback;
                openCamera();
                return true;
            }
        });
        // Returns false so the WebView still handles every touch for scrolling and its own zoom.
        webView.setOnTouchListener((v, event) -> {
            int pointerCount = event.getPointerCount();
            int action = event.getAction();
            // Example: fingers at (0,0) and (30,40) give a start distance of 50.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && 2 == pointerCount) {
                int xLen = Math.abs((int) event.getX(0) - (int) event.getX(1));
                int yLen = Math.abs((int) event.getY(0) - (int) event.getY(1));
                pinchStartDistance = Math.sqrt((double) xLen * xLen + (double) yLen * yLen);
            } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && 2 == pointerCount) {
                int xLen = Math.abs((int) event.getX(0) - (int) event.getX(1));
                int yLen = Math.abs((int) event.getY(0) - (int) event.getY(1));
                double pinchEndDistance = Math.sqrt((double) xLen * xLen + (double) yLen * yLen);
                // Every move event changes the scale by 100, so zooming to 600 or back to 100
                // takes at most five moves.
                if (pinchEndDistance > pinchStartDistance) {   //放大
                    zoomPercent = zoomPercent + 100;
                    if (zoomPercent >= 600) zoomPercent = 600;
                    webView.setInitialScale(zoomPercent);
                } else {   //缩小
                    zoomPercent = zoomPercent - 100;
                    if (zoomPercent <= 100) zoomPercent = 100;
                    webView.setInitialScale(zoomPercent);
                }
            }
            return false;
        });
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

        // Ignores results that do not come from openCamera or arrive after the callback was
        // already answered.
        if (requestCode != 4 || filePathCallback == null) {
            return;
        }

        Uri[] results = null;

        // A null array tells the page the selection was cancelled.
        if (resultCode == RESULT_OK){
            results = new Uri[]{cameraImageUri};
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;

    }

}
