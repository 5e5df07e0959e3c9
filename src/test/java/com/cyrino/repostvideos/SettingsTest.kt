/*
 * Drives the settings screen and its rating and privacy screens under Robolectric, tapping through
 * the Taps helpers so that work a click posts runs before each assertion. Each test builds a fresh
 * activity with setup(), which takes it through create, start and resume. It then reads what the
 * tap left behind: started intents, the newest dialog, the latest toast or log lines. The privacy
 * test calls WebViewClient callbacks by hand, since Robolectric's WebView never loads a page.
 */
package com.cyrino.repostvideos

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyrino.repostvideos.activity.*
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    // Gives the cache directory and string resources that the tests compare against.
    private val app = RuntimeEnvironment.getApplication()
    // Every call makes a new activity, so no test shares view state with another.
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    // The "0 B" row is the cache-size tip while nothing is cached yet.
    @Test
    fun launcherOpensSettingsWithRowsAndVersion() = assertEquals(
        listOf("Back", "Notifications", "Language", "Rate us", "Clear cache", "0 B", "Privacy policy", "How to download", "Version 1.0.1 (2)"),
        AppStart.launch()
    )

    @Test
    fun backAndRowsOpenTheirScreens() {
        val activity = settings()
        activity.tap(R.id.cl_give)
        // nextStartedActivity takes the intent off the queue, so each check sees only the intent
        // from the tap just before it.
        assertEquals(GiveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.tap(R.id.cl_privacy)
        assertEquals(PrivacyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.tap(R.id.iv_return)
        // The back arrow finishes the activity rather than starting another one.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun languageDialogChecksOneRowAndToastsItsIndex() {
        settings().tap(R.id.cl_language)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerview)
        // childCount counts only attached rows, so this relies on all six rows being laid out.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) as RadioButton }
        assertEquals(listOf("English", "简体中文", "繁體中文", "Español", "Français", "Русский"), rows().map { it.text.toString() })
        // Before any click, only the first row (English) is checked.
        assertEquals(listOf(true, false, false, false, false, false), rows().map { it.isChecked })
        rows()[3].performClick()
        // Runs the work the click posted, so that the checks are redrawn before the next read.
        ShadowLooper.idleMainLooper()
        // Selection is single: checking row 3 clears row 0.
        assertEquals(listOf(false, false, false, true, false, false), rows().map { it.isChecked })
        dialog.tap(R.id.st_ok)
        // The toast shows the zero-based index, so Español at position 3 gives "3".
        assertEquals("3", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun clearCacheEmptiesTheCacheAndShowsTheSizeLeft() {
        // Ten ASCII characters make 10 bytes, hence "10 B". The file is written before the
        // activity is built, so the size read at creation already counts it.
        val file = File(app.cacheDir, "cached").apply { writeText("0123456789") }
        val activity = settings()
        val tip = activity.findViewById<TextView>(R.id.tv_clear_tip)
        assertEquals("10 B", tip.text.toString())
        activity.tap(R.id.cl_clear)
        assertFalse(file.exists())
        assertEquals("0 B", tip.text.toString())
        // The tip drops to "0 B" in the same tap, without the screen being rebuilt.
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpShowsBothHowToPagesAndAsksTheAdToLoadOnOk() {
        settings().tap(R.id.cl_help)
        val dialog = ShadowDialog.getLatestDialog()
        val tabs = dialog.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("By link", "By browser"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pager = dialog.findViewById<ViewPager2>(R.id.view_pager)
        assertTrue(AppStart.texts(pager).contains(app.getString(R.string.how_link_steps)))
        pager.currentItem = 1
        // Runs the pager's posted scroll and layout so that page 1 is built before it is read.
        ShadowLooper.idleMainLooper()
        assertTrue(AppStart.texts(pager).contains(app.getString(R.string.how_browser_steps)))
        dialog.tap(R.id.st_ok)
        assertFalse(dialog.isShowing)
        // ShadowLog keeps every log of this test, so one extra or one missing loadAd call for
        // adInterHome on this path changes the count of 2.
        assertEquals(2, ShadowLog.getLogsForTag("MaxInterstitialAd").count { it.msg == "loadAd adInterHome: no fill" })
    }

    @Test
    fun giveOpensTheStorePageAndBackCloses() {
        val activity = Robolectric.buildActivity(GiveActivity::class.java).setup().get()
        activity.tap(R.id.st_rate)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store link carries the app's own package id.
        assertEquals("market://details?id=com.cyrino.repostvideos", intent.dataString)
        activity.tap(R.id.iv_return)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyLoadsThePolicyUnderTheOverlayAndRetriesFailedUrls() {
        // The controller is kept so that the test can drive pause and destroy later.
        val controller = Robolectric.buildActivity(PrivacyActivity::class.java).setup()
        val activity = controller.get()
        val view = activity.findViewById<android.webkit.WebView>(R.id.web_view)
        val web = shadowOf(view)
        // The overlay is the retry button's parent, so hiding it hides the button and the message
        // together.
        val overlay = activity.findViewById<View>(R.id.st_retry).parent as View
        val message = activity.findViewById<TextView>(R.id.tv_message)
        assertEquals("https://privacy-policy.example/", web.lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)
        // The overlay covers the page until onPageFinished reports the load.
        assertEquals(View.VISIBLE, overlay.visibility)
        web.webViewClient.onPageFinished(view, "https://privacy-policy.example/")
        assertEquals(View.GONE, overlay.visibility)
        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(view, -2, "failed", "https://privacy-policy.example/a")
        assertEquals("Failed to load", message.text.toString())
        // Retry reloads the URL that failed, not the policy's start page.
        activity.tap(R.id.st_retry)
        assertEquals("https://privacy-policy.example/a", web.lastLoadedUrl)
        // With no active network the same error now shows the no-network text.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(view, -2, "failed", "https://privacy-policy.example/b")
        assertEquals("No network connection", message.text.toString())
        activity.tap(R.id.st_retry)
        assertEquals("https://privacy-policy.example/b", web.lastLoadedUrl)
        // Pausing the activity must reach the WebView's own onPause.
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
        activity.tap(R.id.iv_return)
        assertTrue(activity.isFinishing)
        controller.destroy()
        // After destroy the overlay is hidden and the WebView is destroyed with it.
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(web.wasDestroyCalled())
    }
}
