/*
 * The activity sets up the title bar, then gives one WebView a navigation client and a progress
 * and title client before loading the url, so the first page already goes through both. The
 * WebView is kept in a field so that back handling can walk its history and onDestroy can detach
 * and destroy it.
 */
package com.code.youpos.ui.activity.h5

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.StringUtils

/**
 * Shows a web page (privacy policy, agreements, help, adverts): extra "title" goes to the title
 * bar (the page's own title is used when it is empty) and extra "url" is loaded. Links stay in
 * the page; other schemes (tel:, market: ...) go to the system. Back steps through the page
 * history before closing the screen.
 */
class HtmlViewActivity : BaseActivity() {

    /**
     * Null until onCreate sets it and again after onDestroy, which is why back handling and
     * teardown use safe calls.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_view)

        val topView = findViewById<TopView>(R.id.top_view)
        val title = intent.getStringExtra("title")
        // With no title extra, the bar keeps its layout text until onReceivedTitle supplies the
        // page's title.
        if (!StringUtils.isEmpty(title)) {
            topView.setTitleText(title)
        }
        // The title bar's back action goes through onBackPressed, so it steps back in the page
        // history before it closes the screen.
        topView.setOnclick(View.OnClickListener { onBackPressed() })

        val progress = findViewById<ProgressBar>(R.id.html_progress)
        val web = findViewById<WebView>(R.id.html_web)
        webView = web
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        web.settings.allowFileAccess = false
        web.webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load web links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                }
                try {
                    // Any other scheme goes to the system. If no app can handle it, a toast is
                    // shown, and returning true keeps the WebView from trying to load it in either
                    // case.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    showToast("无法打开该链接")
                }
                return true
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // The bar shows only while loading: at 60 it stays visible, and at 100 it is
                // hidden.
                progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // A title extra from the caller always wins, so the page title is used only when
                // none was given.
                if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(pageTitle)) {
                    topView.setTitleText(pageTitle)
                }
            }
        }

        val url = intent.getStringExtra("url")
        // Without a url nothing is loaded, and the screen stays blank apart from the toast.
        if (StringUtils.isEmpty(url)) {
            showToast("页面地址为空")
        } else {
            web.loadUrl(url!!)
        }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        super.onDestroy()
    }
}
