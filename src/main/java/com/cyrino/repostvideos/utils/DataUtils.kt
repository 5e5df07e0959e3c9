package com.cyrino.repostvideos.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.webview.MyProgressLoading
import com.peakmain.ui.utils.ToastUtils
import java.io.File
import java.util.UUID

object DataUtils {
    const val adNativeDownInfo = "adNativeDownInfo"
    const val adInterHome = "adInterHome"

    /** Whether native ad containers are shown. */
    var adShowView = false

    /** A new unique file name, without extension, for an image (1) or a video (2). */
    fun getUrlDownNameString(type: Int) = (if (type == 1) "image_" else "video_") + UUID.randomUUID()

    /** A new unique path in the app's download folder: .jpg for an image (1), .mp4 for a video (2). */
    fun getUrlDownNameFileString(context: Context, type: Int): String {
        val folder = File(context.filesDir, "download").apply { mkdirs() }
        return File(folder, getUrlDownNameString(type) + if (type == 1) ".jpg" else ".mp4").absolutePath
    }

    fun showCopyUrl(context: Context, url: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url))
        ToastUtils.showShort(R.string.copy_su)
    }

    /** 1 loading, 2 loaded (the overlay goes), 3 load failed and 4 no network, both with [retry]. */
    fun setProgressLoading(loading: MyProgressLoading, status: Int, retry: () -> Unit = {}) {
        when (status) {
            1 -> loading.showLoading()
            2 -> loading.hide()
            3 -> loading.showError(R.string.load_failed, retry)
            4 -> loading.showError(R.string.no_network, retry)
        }
    }

    fun initNativeAd(adUnitId: String, context: Context) = MaxNativeAdLoader(adUnitId, context)

    /** Loads a native ad; [listener] gets it and its view once one fills. */
    fun showNativeAdView(
        context: Context,
        loader: MaxNativeAdLoader?,
        listener: (MaxAd, MaxNativeAdView) -> Unit
    ) {
        loader?.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                view?.let { listener(ad, it) }
            }
        })
        loader?.loadAd()
    }

    fun showAdNative(container: ViewGroup, view: MaxNativeAdView) {
        container.removeAllViews()
        container.addView(view)
    }

    /** An interstitial that starts loading now, to be shown once it is ready. */
    fun initInterAd(adUnitId: String, activity: Activity) = MaxInterstitialAd(adUnitId, activity).apply { loadAd() }
}
