// Stand-in for the AppLovin MAX native ads (not rebuilt): no ad ever fills, so the listener
// hears of no load.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd

class MaxNativeAdView(context: Context) : FrameLayout(context)

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {}
}

class MaxNativeAdLoader(private val adUnitId: String, context: Context) {
    private var listener: MaxNativeAdListener? = null

    fun setNativeAdListener(listener: MaxNativeAdListener) {
        this.listener = listener
    }

    fun loadAd() = Log.i("MaxNativeAdLoader", "loadAd $adUnitId: no fill")

    fun destroy(ad: MaxAd?) {
        listener = null
    }
}
