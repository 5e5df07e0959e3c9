// Stand-in for the basic library's WebView lifecycle observer: the WebView resumes, pauses and is
// destroyed with the lifecycle it observes.
package com.peakmain.basiclibrary.webview

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class WebViewLifecycle(private val webView: WebView) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> webView.onResume()
            Lifecycle.Event.ON_PAUSE -> webView.onPause()
            Lifecycle.Event.ON_DESTROY -> webView.destroy()
            else -> {}
        }
    }
}
