// Stand-in for the basic library's WebViewClient callback.
package com.peakmain.basiclibrary.webview.callback

import android.webkit.WebView

interface WebViewClientCallback {
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    fun onPageStarted(view: WebView, url: String)
    fun onPageFinished(view: WebView, url: String)
    fun onReceivedError(view: WebView, err: Int, des: String, url: String)
}
