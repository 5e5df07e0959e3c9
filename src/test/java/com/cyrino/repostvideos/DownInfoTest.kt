/*
 * Opens DownInfoActivity under Robolectric for rows stored in the app database, and checks how it
 * plays, pages, copies, shares and deletes downloads. It also checks the two preview screens and
 * the converters' round trip through a reopened database. Rows are keyed by downTag, which reaches
 * the activity as the downTag extra. File paths come from DataUtils, so they sit in the download
 * folder that the provider uri below points into.
 */
package com.cyrino.repostvideos

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.viewpager2.widget.ViewPager2
import com.cyrino.repostvideos.activity.*
import com.cyrino.repostvideos.bean.*
import com.cyrino.repostvideos.room.*
import com.cyrino.repostvideos.utils.DataUtils
import com.peakmain.basiclibrary.utils.bus.RxBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class DownInfoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(app).downloadInfoDao()
    // A generated .mp4 path; no file is written there, and the tests only check the paths handed
    // on.
    private val video = DownInfoBean("https://m.example/v.mp4", DataUtils.getUrlDownNameFileString(app, 2))
    // Two images, each with its own generated .jpg path.
    private val images = listOf("a", "b").map { DownInfoBean("https://m.example/$it.jpg", DataUtils.getUrlDownNameFileString(app, 1)) }

    init { // FileProvider keeps the folders of the first app it served: each test has a new one
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    // Stores a row with the given tag: an image row when images are given, else a video row.
    private fun store(tag: String, images: List<DownInfoBean>? = null) = DownInfo().apply {
        downTag = tag
        text = "title $tag"
        this.images = images
        video = if (images == null) this@DownInfoTest.video else null
        dao.insert(this)
    }

    private fun open(tag: String) = Robolectric.buildActivity(
        DownInfoActivity::class.java, Intent(app, DownInfoActivity::class.java).putExtra("downTag", tag)
    ).setup().get()

    private fun DownInfoActivity.copied() = getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /** The ACTION_SEND inside the chooser that was started last. */
    private fun DownInfoActivity.shared() = shadowOf(this).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    // The content uri the activity is expected to share: the provider's download path plus the
    // file's name.
    private fun uri(file: DownInfoBean) = Uri.parse("content://com.cyrino.repostvideos.provider/download/" + file.fileUrl.substringAfterLast('/'))

    @Test
    fun videoRowPlaysCopiesAndSharesTheVideo() {
        store("video")
        val activity = open("video")
        assertEquals("title video", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // Both the thumbnail and the play icon open PreviewVideoActivity with the local video
        // path.
        for (id in listOf(R.id.iv_image, R.id.iv_play)) {
            activity.tap(id)
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(PreviewVideoActivity::class.java.name, next.component!!.className)
            assertEquals(video.fileUrl, next.getStringExtra("video"))
        }
        activity.tap(R.id.iv_copy)
        // Copy puts the web address, not the local path, on the clipboard.
        assertEquals(video.url, activity.copied())
        activity.tap(R.id.iv_share)
        val send = activity.shared()
        assertEquals("video/*" to uri(video), send.type to send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // adShowView is false by default, so the native ad box stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_native).visibility)
        // Expects one analytics event on opening and one on sharing, each with an empty bundle;
        // the names are matched as they stand.
        assertEquals(
            listOf("\u8fdb\u5165\u8be6\u60c5\u9875\u6b21\u6570 Bundle[{}]", "\u8be6\u60c5\u9875\u5206\u4eab\u6b21\u6570 Bundle[{}]"),
            ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        )
    }

    @Test
    fun imageRowPagesOpenCopyAndShareTheCurrentImage() {
        store("images", images)
        val activity = open("images")
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        // Moves to the second page without animation, then lets the pager lay it out before its
        // item is clicked.
        pager.setCurrentItem(1, false)
        ShadowLooper.idleMainLooper()
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewImageActivity::class.java.name, next.component!!.className)
        // The preview gets the current page's local path.
        assertEquals(images[1].fileUrl, next.getStringExtra("image"))
        activity.tap(R.id.iv_copy)
        // Copy and share follow the current page, here the second image.
        assertEquals(images[1].url, activity.copied())
        activity.tap(R.id.iv_share)
        val send = activity.shared()
        assertEquals("image/*" to uri(images[1]), send.type to send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun deleteAsksFirstThenRemovesTheRowAndCloses() {
        // The channel the activity posts to after a delete.
        val bus = RxBus.getInstance().register<Boolean>("DownInfoDelete")
        store("delete")
        val activity = open("delete")
        activity.tap(R.id.iv_delete)
        // Cancel keeps both the row and the screen.
        ShadowDialog.getLatestDialog().tap(R.id.st_cancel)
        assertNotNull(dao.findByDownTag("delete"))
        assertFalse(activity.isFinishing)
        activity.tap(R.id.iv_delete)
        ShadowDialog.getLatestDialog().tap(R.id.st_ok)
        assertNull(dao.findByDownTag("delete"))
        // A confirmed delete removes the row, posts true and closes the screen.
        assertEquals(true, bus.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun unknownRowShowsFailureWhoseRetryCloses() {
        // The flag is read while the activity is created, so resetting it right after leaves the
        // ad box shown.
        DataUtils.adShowView = true
        val activity = open("missing")
        DataUtils.adShowView = false
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ad_native).visibility)
        // No row has this tag, so the screen shows the load-failed error, and its retry closes the
        // screen.
        assertEquals("Failed to load", activity.findViewById<TextView>(R.id.tv_message).text.toString())
        activity.tap(R.id.st_retry)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun previewImageClosesOnTapOrBack() {
        for (id in listOf(R.id.photo_view, R.id.iv_return)) {
            val intent = Intent(app, PreviewImageActivity::class.java).putExtra("image", images[0].fileUrl)
            val activity = Robolectric.buildActivity(PreviewImageActivity::class.java, intent).setup().get()
            activity.tap(id)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun previewVideoPlaysAndTogglesFullScreen() {
        val intent = Intent(app, PreviewVideoActivity::class.java).putExtra("video", video.fileUrl)
        val activity = Robolectric.buildActivity(PreviewVideoActivity::class.java, intent).setup().get()
        // The video view is given the local path from the extra.
        assertEquals(video.fileUrl, shadowOf(activity.findViewById<VideoView>(R.id.video_view)).videoPath)
        val full = activity.findViewById<ImageView>(R.id.iv_full)
        full.performClick()
        // The full-screen button switches to sensor landscape and the zoom icon; a second tap
        // returns to portrait and the full icon.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(R.mipmap.video_zoom, shadowOf(full.drawable).createdFromResId)
        full.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(R.mipmap.video_full, shadowOf(full.drawable).createdFromResId)
        val info = app.packageManager.getActivityInfo(ComponentName(app, PreviewVideoActivity::class.java), 0)
        val handled = ActivityInfo.CONFIG_ORIENTATION or ActivityInfo.CONFIG_SCREEN_SIZE
        // The manifest must declare orientation and screen size changes as handled, so rotating
        // does not recreate the activity.
        assertEquals(handled, info.configChanges and handled)
        activity.tap(R.id.iv_return)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rowKeepsItsFilesAcrossAReopen() {
        // A separate database file opened twice, so the row is read back by a new instance through
        // the converters' JSON.
        fun database() = Room.databaseBuilder(app, AppDatabase::class.java, "reopen.db").allowMainThreadQueries().build()
        database().apply {
            downloadInfoDao().insert(DownInfo().apply { downTag = "kept"; images = this@DownInfoTest.images; cover = images!![0]; video = this@DownInfoTest.video })
            close()
        }
        val row = database().downloadInfoDao().findByDownTag("kept")!!
        // DownInfoBean is a data class, so equality here means the lists, cover and video all come
        // back with the same url and fileUrl.
        assertEquals(Triple(images, images[0], video), Triple(row.images, row.cover, row.video))
    }
}
