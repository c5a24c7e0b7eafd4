package com.pridebex.mitan.base

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class BaseWebActivity<T : IPresenter> : BaseActivity<T>() {

    /**
     * JavaScript on; links the page follows load in this WebView, not in a browser.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected fun initWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }
}
