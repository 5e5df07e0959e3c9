/*
 * Shows a fixed privacy-policy page in a WebView behind a progress and error overlay. initView
 * creates the overlay, configures the WebView through the view model, registers this activity as
 * load listener and client callback, sets the overlay to status 1 and only then loads the page.
 * The callbacks move the overlay to status 2 when the page finishes, or to 4 or 3 on an error,
 * depending on network availability. Both error statuses get a retry that reloads the failing url.
 * onDestroy clears the overlay and unregisters the listener before the base teardown.
 */
package com.cyrino.repostvideos.activity

import android.webkit.WebView
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivityPrivacyBinding
import com.cyrino.repostvideos.utils.DataUtils
import com.cyrino.repostvideos.viewModel.MyWebViewModel
import com.cyrino.repostvideos.webview.MyProgressLoading
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click
import com.peakmain.basiclibrary.utils.BasicLibraryUtils
import com.peakmain.basiclibrary.webview.WebViewLifecycle
import com.peakmain.basiclibrary.webview.callback.WebViewClientCallback
import com.peakmain.ui.utils.LogUtils

class PrivacyActivity(private val layoutId: Int = R.layout.activity_privacy) :
    BaseActivity<ActivityPrivacyBinding, MyWebViewModel>(), Function1<String, String>,
    WebViewClientCallback {
    private lateinit var loading: MyProgressLoading

    override fun getLayoutId(): Int = layoutId
    override fun initView() {
        val webView =  mBinding.webView
        // The lateinit field must be set here first, because onPageFinished, onReceivedError and
        // onDestroy all read it.
        loading = MyProgressLoading.instance(this, webView)

        click(mBinding.ivReturn){
            finish()
        }
        webView.setHorizontalScrollBarEnabled(false)
        webView.setVerticalScrollBarEnabled(false)
        webView.setMLoadUrlListener(this)
        // Settings and the client are applied before the load, so the very first page load already
        // reports to this activity's callbacks.
        mViewModel.initWebViewSetting(webView)
        mViewModel.initWebClient(webView, this)
        DataUtils.setProgressLoading(loading, 1)

        loadUrl2WebView("https://privacy-policy.example/")
        // An observer built from this WebView is added to the activity's lifecycle.
        lifecycle.addObserver(WebViewLifecycle(mBinding.webView))
    }
    private fun loadUrl2WebView(url: String) {
        mBinding.webView.loadUrl(url)
    }

    override fun onDestroy() {
        loading.clear()
        //解除
        mBinding.webView.setMLoadUrlListener(null)
        super.onDestroy()
    }
    /**
     * Function1 implementation that returns its argument unchanged, e.g. "abc" gives "abc".
     */
    override fun invoke(p1: String): String {
        return p1
    }

    /**
     * Returns false for every url, which in WebViewClient terms means the WebView loads the url
     * itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun onPageStarted(view: WebView, url: String) {
        LogUtils.e("onPageStarted:${url}")
    }
    override fun onPageFinished(view: WebView, url: String) {
        DataUtils.setProgressLoading(loading, 2)
    }

    override fun onReceivedError(view: WebView, err: Int, des: String, url: String) {
        // Network availability decides between status 4 and status 3. The url given here is the
        // one that failed, so either retry reloads that page.
        val available = BasicLibraryUtils.isNetworkAvailable(this)
        if (!available) {
            // status 4: no network, retry reloads the url
            DataUtils.setProgressLoading(loading, 4) {
                loadUrl2WebView(url)
            }
        } else {
            // status 3: page failed to load, retry reloads the url
            DataUtils.setProgressLoading(loading, 3) {
                loadUrl2WebView(url)
            }
        }
    }
}
