package com.cyrino.repostvideos.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.cyrino.repostvideos.bean.BusProgressBean
import com.cyrino.repostvideos.room.AppDatabase
import com.cyrino.repostvideos.room.DownInfo
import com.peakmain.basiclibrary.utils.bus.RxBus
import java.io.File
import java.io.IOException
import java.net.URL

object DownloadUtils {
    /** Shows the interstitial when it is ready (else asks it to load), then downloads [info] again. */
    fun checkDownAd(activity: FragmentActivity, info: DownInfo, interId: String, interAd: MaxInterstitialAd?) {
        if (interAd != null && interAd.isReady) {
            interAd.showAd(interId)
        } else {
            interAd?.loadAd()
        }
        download(activity, info)
    }

    /**
     * Fetches the item's images, or its cover and video, from url to fileUrl on a background thread.
     * Progress 0..100 (-1 on failure) is kept in the row and posted on "DownProgress".
     */
    private fun download(context: Context, info: DownInfo) {
        val dao = AppDatabase.getInstance(context).downloadInfoDao()
        val bus = RxBus.getInstance().register<BusProgressBean>("DownProgress")
        val files = info.images ?: listOfNotNull(info.cover, info.video)
        fun publish(progress: Int) {
            info.progress = progress
            info.id = dao.insert(info).toInt()
            bus.postData(BusProgressBean(info.downTag ?: "", progress))
        }
        Thread {
            try {
                publish(0)
                files.forEachIndexed { index, file ->
                    val target = File(file.fileUrl).apply { parentFile?.mkdirs() }
                    URL(file.url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                    publish((index + 1) * 100 / files.size)
                }
            } catch (e: IOException) {
                publish(-1)
            }
        }.start()
    }
}
