/*
 * Drives the DialogUtils dialogs on a SettingsActivity under Robolectric and checks what they show
 * and do. It covers the tip and back dialogs, the download dialog for images, a video or several
 * formats, and the edit dialog of a stored download. Views are found in the latest dialog, or in
 * one row of its recyclerview. Download progress is fed by setting the DownProgress bus value by
 * hand. One test runs a local HTTP server, so that a real download reaches the database and the
 * bus.
 */
package com.cyrino.repostvideos

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.cyrino.repostvideos.activity.*
import com.cyrino.repostvideos.bean.*
import com.cyrino.repostvideos.room.*
import com.cyrino.repostvideos.utils.DialogUtils
import com.peakmain.basiclibrary.utils.bus.RxBus
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {
    // JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    // The same channel the download code posts to; tests set its data to push progress into the
    // dialog without downloading.
    private val bus = RxBus.getInstance().register<BusProgressBean>("DownProgress")
    // Set by the callback passed to showDialogDown: the DownInfo the dialog builds when a download
    // control is tapped.
    private var info: DownInfo? = null

    // With a row number, the id is looked up in that row's item view. A row that is not yet laid
    // out makes the !! throw, so run the main looper first, as the formats test does.
    private fun view(id: Int, row: Int? = null): View {
        val dialog = ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerview)
        return (if (row == null) dialog else list.findViewHolderForAdapterPosition(row)!!.itemView).findViewById(id)
    }

    private fun tap(id: Int, row: Int? = null) = tap(view(id, row))

    private fun text(id: Int, row: Int? = null) = (view(id, row) as TextView).text.toString()
    private fun shown(id: Int, row: Int? = null) = view(id, row).visibility == View.VISIBLE
    private fun dialogTexts() = AppStart.texts(ShadowDialog.getLatestDialog().window!!.decorView)
    // Null data gives a null bean, the not-found case. With link true, the dialog then reports
    // that nothing was found at the link.
    private fun down(data: VideoInfoData?, link: Boolean = false) =
        DialogUtils.showDialogDown(activity, data?.let { VideoInfoBean(200, true, it) }, "https://post.example/1", link, { info = it })
    // A post with a cover and a duration; which of imgs, video or formats is set decides how the
    // dialog looks.
    private fun data(imgs: List<String>? = null, video: String? = null, formats: MutableList<VideoInfoFormat>? = null) =
        VideoInfoData("post", "http://127.0.0.1/c.jpg", video, null, imgs, formats, "00:15")

    @Test
    fun tipAnswersOkAndCancelThenDismisses() {
        val heard = mutableListOf<Any>()
        repeat(2) {
            // The trailing lambda gets the answer, true for OK and false for cancel. dismiss runs
            // after it in both cases, giving the list checked below.
            DialogUtils.showDialogTip(activity, R.mipmap.tip_tip, R.string.tip_delete, dismiss = { heard += "gone" }) { heard += it }
            assertEquals(R.mipmap.tip_tip, shadowOf((view(R.id.iv_tip) as ImageView).drawable).createdFromResId)
            assertEquals("Delete this download?", text(R.id.tv_content))
            tap(if (it == 0) R.id.st_ok else R.id.st_cancel)
        }
        assertEquals(listOf(true, "gone", false, "gone"), heard)
        // Passing false hides the cancel button, leaving only OK.
        DialogUtils.showDialogTip(activity, R.mipmap.tip_tip, R.string.tip_delete, false)
        assertFalse(shown(R.id.st_cancel))
    }

    @Test
    fun backCancelFinishesEveryActivityOkOnlyCloses() {
        // A second activity, so the test can see that cancel finishes every open activity, not
        // only the dialog's.
        val other = Robolectric.buildActivity(GiveActivity::class.java).setup().get()
        DialogUtils.showDialogBack(activity)
        tap(R.id.st_ok)
        // OK only dismisses: the dialog is gone and the activity keeps running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || activity.isFinishing)
        DialogUtils.showDialogBack(activity)
        tap(R.id.st_cancel)
        assertTrue(activity.isFinishing && other.isFinishing)
    }

    @Test
    fun downShowsAnErrorForNothingToDownload() {
        // A non-200 retCode, and a 200 with no imgs, video or formats, both lead to the same
        // parse-failure dialog and a null result.
        for (bean in listOf(VideoInfoBean(500, true, data(video = "v")), VideoInfoBean(200, true, data()))) {
            assertNull(DialogUtils.showDialogDown(activity, bean, "https://post.example/1"))
            assertEquals(listOf("The post could not be parsed.", "OK"), dialogTexts())
            tap(R.id.st_ok)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // Null data with link true gives the link wording instead.
        assertNull(down(null, link = true))
        assertEquals(listOf("No video or image was found at this link.", "OK"), dialogTexts())
    }

    @Test
    fun downOfImagesGivesEachImageItsOwnFile() {
        down(data(imgs = listOf("https://m.example/1.jpg", "https://m.example/2.jpg")))
        assertEquals(listOf("Images", "2 images"), listOf(text(R.id.tv_title), text(R.id.tv_content)))
        tap(R.id.iv_down)
        // Tapping download swaps the button for a progress bar that starts at 0.
        assertEquals(listOf(false, true, 0), listOf(shown(R.id.iv_down), shown(R.id.cp_down), (view(R.id.cp_down) as ProgressBar).progress))
        val images = info!!.images!!
        assertEquals(listOf("https://m.example/1.jpg", "https://m.example/2.jpg"), images.map { it.url })
        // Each image gets its own generated .jpg path, so the two images do not share a file.
        assertTrue(images.all { it.fileUrl.endsWith(".jpg") } && images[0].fileUrl != images[1].fileUrl)
        assertEquals(listOf("post", "https://post.example/1"), listOf(info!!.text, info!!.downUrl))
        // The downTag is what ties bus progress to this download.
        assertTrue(info!!.downTag!!.isNotEmpty())
    }

    @Test
    fun downOfAVideoGivesVideoAndCoverAndFollowsItsProgress() {
        down(data(video = "https://m.example/v.mp4"))
        assertEquals(listOf("post", "00:15"), listOf(text(R.id.tv_title), text(R.id.tv_content)))
        tap(R.id.iv_down)
        val tag = info!!.downTag!!
        // A video download carries the video and the post's cover as two separate files.
        assertEquals("https://m.example/v.mp4" to "http://127.0.0.1/c.jpg", info!!.video!!.url to info!!.cover!!.url)
        assertTrue(info!!.video!!.fileUrl.endsWith(".mp4") && info!!.cover!!.fileUrl.endsWith(".jpg"))
        // The value with another tag leaves the bar at 40, because the dialog only follows values
        // carrying its own downTag.
        bus.data = BusProgressBean(tag, 40)
        bus.data = BusProgressBean("other", 70)
        assertEquals(40, (view(R.id.cp_down) as ProgressBar).progress)
        // -1 means failure: the download button comes back and the bar goes away.
        bus.data = BusProgressBean(tag, -1)
        assertEquals(listOf(true, false), listOf(shown(R.id.iv_down), shown(R.id.cp_down)))
        // At 100 the bar is replaced by the open button, which starts DownInfoActivity with the
        // downTag as an extra.
        bus.data = BusProgressBean(tag, 100)
        assertEquals(listOf(false, true), listOf(shown(R.id.cp_down), shown(R.id.st_open)))
        tap(R.id.st_open)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DownInfoActivity::class.java.name to tag, next.component!!.className to next.getStringExtra("downTag"))
        tap(R.id.iv_close)
        // Closing the dialog must drop its bus subscription, so no observer is left on the
        // channel.
        assertFalse(bus.hasObservers())
    }

    @Test
    fun downFormatsListEachQualityWithItsDownloadAndOpen() {
        // The second format has size 0, which checks that its size line is hidden rather than
        // showing 0.
        val formats = mutableListOf(VideoInfoFormat("720p", 2048, "https://m.example/720.mp4"), VideoInfoFormat("360p", 0, "https://m.example/360.mp4"))
        down(data(formats = formats))
        // Runs pending layout so the recyclerview rows exist before they are read.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Quality: 720p", "Size: 2048", "Quality: 360p"), listOf(text(R.id.tv_title, 0), text(R.id.tv_content, 0), text(R.id.tv_title, 1)))
        assertFalse(shown(R.id.tv_content, 1))
        tap(R.id.iv_down)
        assertEquals("https://m.example/720.mp4", info!!.video!!.url)
        // The second tap overwrites info, so its quality and video belong to the 360p row.
        tap(R.id.iv_down, 1)
        assertEquals("360p" to "https://m.example/360.mp4", info!!.quality to info!!.video!!.url)
        bus.data = BusProgressBean(info!!.downTag!!, 40)
        ShadowLooper.idleMainLooper()
        // After the 360p download's tag is fed, the test expects 40 in both rows' bars, and
        // expects row 0's download button still visible.
        assertEquals(listOf(40, 40, true), listOf(view(R.id.cp_down), view(R.id.cp_down, 1)).map { (it as ProgressBar).progress } + shown(R.id.iv_down, 0))
        tap(R.id.st_open, 0)
        assertEquals(DownInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun editDownloadsAgainOrContinues() {
        // Port 0 asks the system for a free port. /gone answers 404; any other path answers 200
        // with the path as its body, so a saved file's text shows which url it came from.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(if (it.requestURI.path == "/gone") 404 else 200, 0); it.responseBody.use { out -> out.write(it.requestURI.path.toByteArray()) } }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}"
        val dao = AppDatabase.getInstance(activity).downloadInfoDao()
        // One item whose fetch completes (progress 100), and one whose fetch of /gone fails (-1).
        for ((path, progress) in listOf("/a" to 100, "/gone" to -1)) {
            val file = DownInfoBean(url + path, File(activity.filesDir, "download/$progress.jpg").path)
            // coerceAtLeast(40) stores 100 for the first item and 40 for the second; the dialog
            // labels these Download again and Continue.
            val item = DownInfo().apply { downTag = "edit$progress"; images = listOf(file); this.progress = progress.coerceAtLeast(40) }
            // No ad is ready, so each tap asks the interstitial to load before downloading; the
            // log count at the end expects one no-fill per item.
            DialogUtils.showDialogDownEdit(activity, "adInterHow", MaxInterstitialAd("adInterDown", activity), item)
            assertEquals(if (progress == 100) "Download again" else "Continue", text(R.id.tv_down))
            tap(R.id.ll_down)
            // The download runs on its own thread. The row is polled up to 200 times, 20 ms apart
            // (about 4 s), until its progress reaches the expected value.
            for (i in 1..200) if (dao.findByDownTag(item.downTag)?.progress != progress) Thread.sleep(20)
            // Runs pending main-thread work before the bus value is read.
            ShadowLooper.idleMainLooper()
            // The last posted value is the final one: 100 after a full fetch, or -1 after the 404
            // makes openStream throw.
            assertEquals(BusProgressBean(item.downTag!!, progress), bus.data)
            if (progress == 100) assertEquals(path, File(file.fileUrl).readText())
        }
        server.stop(0)
        assertEquals(2, ShadowLog.getLogsForTag("MaxInterstitialAd").count { it.msg == "loadAd adInterDown: no fill" })
    }

    @Test
    fun editCopiesSharesAndDeletesOnlyFinishedItems() {
        // Two images whose fileUrl is only a name; progress stays at its default 0.
        val item = DownInfo().apply { images = listOf("1", "2").map { DownInfoBean("https://m.example/$it.jpg", it) } }
        var deleted = 0
        // A new dialog is opened before each action; the delete callback only counts calls.
        fun edit() = DialogUtils.showDialogDownEdit(activity, "adInterHow", null, item, { deleted++ })
        edit()
        assertEquals("Continue", text(R.id.tv_down))
        tap(R.id.ll_copy)
        val copied = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The copied text is the list's toString of the image urls.
        assertEquals("[https://m.example/1.jpg, https://m.example/2.jpg]", copied)
        edit()
        tap(R.id.ll_share)
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share sends the same text as plain text, inside a chooser titled Share link.
        assertEquals(listOf("text/plain", copied, "Share link"), listOf(send.type, send.getStringExtra(Intent.EXTRA_TEXT), chooser.getStringExtra(Intent.EXTRA_TITLE)))
        edit()
        tap(R.id.ll_delete)
        // Delete on an unfinished item shows a wait notice with no cancel button, and does not
        // call back.
        assertEquals(listOf(0, "Wait until the download has finished.", false), listOf(deleted, text(R.id.tv_content), shown(R.id.st_cancel)))
        // At 100, the same delete tap reaches the callback.
        item.progress = 100
        edit()
        tap(R.id.ll_delete)
        assertEquals(1, deleted)
    }
}
