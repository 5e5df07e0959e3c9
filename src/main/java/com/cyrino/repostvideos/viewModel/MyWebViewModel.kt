/*
 * Prepares a WebView. It turns on JavaScript and DOM storage, and routes the WebView's page events
 * to a WebViewClientCallback. Call both methods before loading a page, so that the first load
 * already runs with these settings and this callback.
 */
package com.cyrino.repostvideos.viewModel

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModel
import com.peakmain.basiclibrary.webview.callback.WebViewClientCallback

class MyWebViewModel : ViewModel() {
    fun initWebViewSetting(webView: WebView) {
        // JavaScript is off by default in a WebView; DOM storage gives pages localStorage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    /** A WebViewClient that hands the page's events to [callback]. */
    fun initWebClient(webView: WebView, callback: WebViewClientCallback) {
        webView.webViewClient = object : WebViewClient() {
            // The callback's answer decides the load: true means the WebView does not load this
            // url itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                callback.shouldOverrideUrlLoading(view, url)

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) =
                callback.onPageStarted(view, url)

            override fun onPageFinished(view: WebView, url: String) = callback.onPageFinished(view, url)

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
                callback.onReceivedError(view, errorCode, description, failingUrl)
        }
    }
}
