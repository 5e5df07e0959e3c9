// Stand-in for the AppLovin MAX interstitial (not rebuilt): it never becomes ready.
package com.applovin.mediation.ads

import android.app.Activity
import android.util.Log

class MaxInterstitialAd(private val adUnitId: String, activity: Activity) {
    val isReady = false

    fun loadAd() = Log.i("MaxInterstitialAd", "loadAd $adUnitId: no fill")

    fun showAd(placement: String) = Log.i("MaxInterstitialAd", "showAd $adUnitId $placement")
}
