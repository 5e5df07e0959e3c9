// Stand-in for the basic library's WebView: loadUrl loads what the listener makes of the url.
package com.peakmain.basiclibrary.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class BasicWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var loadUrlListener: ((String) -> String?)? = null

    fun setMLoadUrlListener(listener: ((String) -> String?)?) {
        loadUrlListener = listener
    }

    /** Loads the url the listener returns (none when it returns null), or the url itself without one. */
    override fun loadUrl(url: String) {
        val listener = loadUrlListener ?: return super.loadUrl(url)
        listener(url)?.let { super.loadUrl(it) }
    }
}
