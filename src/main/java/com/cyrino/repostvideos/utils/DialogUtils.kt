/*
 * Builds the app's modal dialogs on a shared AlertDialog builder: a generic tip, an exit prompt, a
 * pre-download sheet, a parse-error notice, a per-item action sheet and a two-tab guide. The
 * pre-download sheet does the most work. It sorts the parsed result into images or video, turns a
 * tap into a DownInfo handed to the caller's listener, and lists quality formats through the
 * private DownloadAdapter. While that sheet is open it observes the "DownProgress" RxBus channel
 * and maps each progress value onto the download button, the progress ring and the open button,
 * and its dismiss listener removes that observer. The exit, download and edit dialogs also clear
 * their native ad container on dismiss before calling the caller's dismiss callback.
 */
package com.cyrino.repostvideos.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.applovin.mediation.ads.MaxInterstitialAd
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.activity.DownInfoActivity
import com.cyrino.repostvideos.bean.BusProgressBean
import com.cyrino.repostvideos.bean.DownInfoBean
import com.cyrino.repostvideos.bean.VideoInfoBean
import com.cyrino.repostvideos.bean.VideoInfoData
import com.cyrino.repostvideos.bean.VideoInfoFormat
import com.cyrino.repostvideos.databinding.DialogBackBinding
import com.cyrino.repostvideos.databinding.DialogDownBinding
import com.cyrino.repostvideos.databinding.DialogDownEditBinding
import com.cyrino.repostvideos.databinding.DialogHowBinding
import com.cyrino.repostvideos.databinding.DialogTipBinding
import com.cyrino.repostvideos.databinding.RecyclerDownBinding
import com.cyrino.repostvideos.fragment.HowBrowserFragment
import com.cyrino.repostvideos.fragment.HowLinkFragment
import com.cyrino.repostvideos.room.DownInfo
import com.google.android.material.tabs.TabLayoutMediator
import com.peakmain.basiclibrary.extend.click
import com.peakmain.basiclibrary.extend.getPx
import com.peakmain.basiclibrary.utils.bus.RxBus
import com.peakmain.ui.dialog.AlertDialog
import com.peakmain.ui.imageLoader.ImageLoader
import com.peakmain.ui.recyclerview.adapter.CommonRecyclerAdapter
import com.peakmain.ui.recyclerview.adapter.ViewHolder
import com.peakmain.ui.utils.ActivityUtils
import com.peakmain.ui.utils.SizeUtils
import gdut.bsx.share2.Share2

/**
 * Holds no state of its own; each call inflates a fresh binding and builds a new dialog, so a
 * caller that wants to close one later must keep the returned AlertDialog.
 */
object DialogUtils {

    /**
     * 通用 提示框
     */
    fun showDialogTip(
        context: Context,
        image: Int,
        content: Int,
        cancel: Boolean = true,
        dismiss: () -> Unit = {},
        listener: (Boolean) -> Unit = {}
    ) {
        // When cancel is false the cancel button is hidden, and the tip can then only report true
        // to listener. Dismissing by other means calls only the dismiss callback.
        val binding = DialogTipBinding.bind(View.inflate(context, R.layout.dialog_tip, null))
        binding.ivTip.setImageResource(image)
        binding.stCancel.visibility = if (cancel) View.VISIBLE else View.GONE
        // Both buttons dismiss the dialog before reporting, so the dismiss callback fires as well
        // as listener on every button tap.
        AlertDialog.Builder(context, R.style.myDialog)
            .setContentView(binding.root)
            .setText(R.id.tv_content, context.getString(content))
            .addOnClickListener(R.id.st_cancel) {
                it?.dismiss()
                listener.invoke(false)
            }
            .addOnClickListener(R.id.st_ok) {
                it?.dismiss()
                listener.invoke(true)
            }
            .addDefaultAnimation()
            .setFullWidth()
            .setOnDismissListener { dismiss.invoke() }
            .show()
    }

    /**
     * 退出当前页面提示框
     */
    fun showDialogBack(
        context: Context,
        dismiss: () -> Unit = {}
    ): AlertDialog? {
        val binding = DialogBackBinding.bind(View.inflate(context, R.layout.dialog_back, null))
        return AlertDialog.Builder(context, R.style.myDialog)
            .setContentView(binding.root)
            .addOnClickListener(R.id.st_cancel) {
                it?.dismiss()
                // The st_cancel button here closes every activity tracked by ActivityUtils rather
                // than just the dialog, while st_ok only closes the dialog.
                ActivityUtils.mInstance.finishAllActivity()
            }
            .addOnClickListener(R.id.st_ok) {
                it?.dismiss()
            }
            .addDefaultAnimation()
            .fromButtom(true)
            .setFullWidth()
            .setOnDismissListener {
                // The ad container is emptied before the caller's callback runs, so the inflated
                // ad views are not held after the dialog goes away.
                binding.adNative.removeAllViews()
                dismiss.invoke()
            }
            .show()

    }

    /**
     * 下载之前的解析信息
     */
    fun showDialogDown(
        context: Context,
        bean: VideoInfoBean?,
        downUrl: String,
        link: Boolean = false,
        listener: (DownInfo) -> Unit = {},
        dismiss: () -> Unit = {}
    ): AlertDialog? {
        // Only a bean with retCode 200 and succ true opens the sheet; a null bean or any other
        // result falls to the final else branch and returns null.
        if (bean != null && bean.retCode == 200 && bean.succ) {
            val data = bean.data;
            val binding = DialogDownBinding.bind(View.inflate(context, R.layout.dialog_down, null))
            ImageLoader.getInstance()
                ?.displayImage(context, data.cover ?: "", binding.ivImage, R.mipmap.down_video)
            // Images are checked first, so a result that carries both images and a video is
            // treated as images. The image branch passes 1 and the video branch passes 2, and the
            // resulting downTag is stored on data so the click handlers, adapter rows and progress
            // observer all compare against it.
            if (!data.imgs.isNullOrEmpty()) {
                data.downTag = DataUtils.getUrlDownNameString(1)
                binding.tvTitle.setText(R.string.down_img)
                binding.tvContent.setText(
                    context.getString(
                        R.string.down_img_piece,
                        data.imgs!!.size
                    )
                )
            } else if (data.video != null || !data.videos.isNullOrEmpty() || !data.formats.isNullOrEmpty()) {
                data.downTag = DataUtils.getUrlDownNameString(2)
                // With no text the title falls back to the generated downTag.
                binding.tvTitle.text = data.text ?: data.downTag
                binding.tvContent.visibility =
                    if (data.duration.isNullOrEmpty()) View.GONE else View.VISIBLE
                if (!data.duration.isNullOrEmpty()) {
                    binding.tvContent.text = data.duration
                }
            } else {
                //下载失败
                showDialogDownloadErrTip(context)
                // Neither images nor any video source means nothing can be downloaded; the error
                // notice is shown and null is returned before any observer is registered.
                return null
            }
            //普通下载
            binding.ivDown.click {
                // The button is swapped for a ring at 0 at once, before any progress event
                // arrives, so the tap shows feedback right away.
                binding.ivDown.visibility = View.GONE
                binding.cpDown.visibility = View.VISIBLE
                binding.cpDown.progress = 0
                val info = DownInfo().apply {
                    downTag = data.downTag;
                    this.downUrl = downUrl
                }
                if (!data.imgs.isNullOrEmpty()) {
                    info.text = data.text ?: info.downTag
                    val list = ArrayList<DownInfoBean>();
                    // getUrlDownNameFileString is called once per image, so each image gets its
                    // own target file name.
                    data.imgs!!.forEach {
                        val urlDownNameFileString =
                            DataUtils.getUrlDownNameFileString(context, 1)
                        list.add(
                            DownInfoBean(
                                it,
                                urlDownNameFileString
                            )
                        )
                    }
                    info.images = list
                } else {
                    info.text = data.text ?: info.downTag
                    if (!data.cover.isNullOrEmpty()) {
                        info.cover = DownInfoBean(
                            data.cover,
                            DataUtils.getUrlDownNameFileString(context, 1)
                        )
                    }
                    // The source is picked in order: video, then the first entry of videos, then
                    // the video of the first format, else an empty string. For example, with video
                    // null, videos an empty list and formats holding one entry whose video is "a",
                    // firstOrNull on the empty list yields null and "a" is used.
                    info.video = DownInfoBean(
                        data.video ?: data.videos?.firstOrNull() ?: data.formats?.firstOrNull()?.video ?: "",
                        DataUtils.getUrlDownNameFileString(
                            context, 2
                        )
                    )
                }
                listener.invoke(info)
            }
            //打开文件夹
            binding.stOpen.click {
                val bundle = Bundle()
                // The shared downTag is passed under the key "downTag", the same key the format
                // rows' open button uses.
                bundle.putString("downTag", data.downTag)
                GoActivityUtil.gotoActivity(context, DownInfoActivity::class.java, bundle)
            }
            //下载视频列表
            var adapter: DownloadAdapter? = null
            // When formats is null, adapter stays null and the list gets no adapter; the
            // observer's adapter?. calls then yield -1 and skip row updates.
            data.formats?.apply {
                forEach {
                    // Every row starts at -1, which convert shows as the plain download button,
                    // and takes the parent's downTag so progress events can be matched to it.
                    it.progress = -1;
                    it.downTag = data.downTag
                }
                // open true means the row's open button was tapped; otherwise a DownInfo for that
                // single quality is built, and t.video!! assumes the tapped format has a video
                // URL.
                adapter = DownloadAdapter(context, this, { t, open ->
                    if (open) {
                        //打开按钮类型
                        val bundle = Bundle()
                        bundle.putString("downTag", data.downTag)
                        GoActivityUtil.gotoActivity(context, DownInfoActivity::class.java, bundle)
                    } else {
                        //下载按钮
                        listener.invoke(
                            DownInfo().apply {
                                this.downUrl = downUrl
                                downTag = data.downTag;
                                text = data.text ?: downTag
                                this.quality = t.quality
                                this.video = DownInfoBean(
                                    t.video!!,
                                    DataUtils.getUrlDownNameFileString(context, 2)
                                )
                            }
                        )
                    }
                })
                binding.recyclerview.adapter = adapter
            }
            //下载进度
            val progressData = RxBus.getInstance().register<BusProgressBean>("DownProgress")
                .apply {
                    this.data = BusProgressBean("", 0)
                }
            //下载进度刷新
            var progress = -2;
            val observer = Observer<BusProgressBean> {
                if (it.downTag.isNotEmpty()) {
                    //单独小分组
                    val i = adapter?.data?.indexOfFirst { t ->
                        t.downTag == it.downTag && t.progress in 0..99
                    } ?: -1
                    if (i > -1 && progress != it.progress) {
                        val format = adapter?.data?.get(i)
                        format?.progress = it.progress
                        adapter?.notifyItemChanged(i)
                    }
                    // Since the rows carry the same downTag, one event can update both a row and
                    // the main download controls.
                    if (data.downTag == it.downTag && progress != it.progress) {
                        progress = it.progress
                        when {
                            progress == -2 -> {
                                /**
                                 *  视频解析成功后 还未下载 就进度判断 未知
                                 *  防止progress = -1刷新异常
                                 *  progress = -1 为取消或者失败 不再属于下载中 需要返回到下载状态
                                 */
                            }
                            // -1 puts the download button back, so the user can start again.
                            progress == -1 -> {
                                binding.ivDown.visibility = View.VISIBLE
                                binding.cpDown.visibility = View.GONE
                                binding.stOpen.visibility = View.GONE
                            }
                            // 100 replaces the ring with the open button.
                            progress == 100 -> {
                                binding.ivDown.visibility = View.GONE
                                binding.cpDown.visibility = View.GONE
                                binding.stOpen.visibility = View.VISIBLE
                            }
                            else -> {
                                // Any other value shows the ring at that value.
                                binding.ivDown.visibility = View.GONE
                                binding.cpDown.visibility = View.VISIBLE
                                binding.cpDown.progress = progress
                                binding.stOpen.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            // observeForever is not bound to a lifecycle, so the removal in the dismiss listener
            // is required; without it the observer would keep updating this binding after the
            // sheet closes.
            progressData.observeForever(observer)
            return AlertDialog.Builder(context, R.style.myDialog)
                .setContentView(binding.root)
                .addOnClickListener(R.id.iv_close) {
                    it?.dismiss()
                }
                .addDefaultAnimation()
                .fromButtom(true)
                .setFullWidth()
                .setOnDismissListener {
                    binding.adNative.removeAllViews()
                    progressData.removeObserver(observer)
                    dismiss.invoke()
                }
                .show()
        } else {
            // For a link request the find-failure tip is shown with its cancel button hidden;
            // otherwise the generic parse-error dialog is shown.
            if (link) {
                showDialogTip(
                    context, R.mipmap.tip_download, R.string.down_err_find,
                    false
                )
            } else {
                showDialogDownloadErrTip(context)
            }
            return null;
        }
    }

    /**
     * 下载解析错误提示
     */
    fun showDialogDownloadErrTip(context: Context) {
        // Returns nothing and takes no dismiss callback; OK only closes it.
        AlertDialog.Builder(context, R.style.myDialog)
            .setContentView(R.layout.dialog_down_err)
            .addOnClickListener(R.id.st_ok) { it?.dismiss() }
            .addDefaultAnimation()
            .setFullWidth()
            .show()
    }

    /**
     * 下载列表-选中更多功能
     */
    fun showDialogDownEdit(
        activity: FragmentActivity,
        interId: String,
        interAd: MaxInterstitialAd?,
        info: DownInfo,
        listener: () -> Unit = {},
        dismiss: () -> Unit = {}
    ): AlertDialog? {
        val binding =
            DialogDownEditBinding.bind(View.inflate(activity, R.layout.dialog_down_edit, null))
        // The first action reads as "again" for a finished item (progress 100) and as "continue"
        // for anything else.
        if (info.progress == 100) {
            binding.ivDown.setImageResource(R.mipmap.edit_again)
            binding.tvDown.setText(R.string.edit_again)
        } else {
            binding.ivDown.setImageResource(R.mipmap.edit_continue)
            binding.tvDown.setText(R.string.edit_continue)
        }
        return AlertDialog.Builder(activity, R.style.myDialog)
            .setContentView(binding.root)
            .addOnClickListener(R.id.iv_close) {
                it?.dismiss()
            }
            .addOnClickListener(R.id.ll_down) {
                //重新下载
                it?.dismiss()
                // A finished item is downloaded again, an unfinished one continues.
                DownloadUtils.checkDownAd(activity, info, interId, interAd)
            }
            .addOnClickListener(R.id.ll_copy) {
                it?.dismiss()
                // For images the copied text is the list's toString of URLs, for example "[u1,
                // u2]". Otherwise it is the video URL, and info.video!! assumes a video is set
                // whenever images is empty.
                val s: String = if (!info.images.isNullOrEmpty()) {
                    info.images!!.map { t -> t.url }.toString()
                } else {
                    info.video!!.url
                }
                DataUtils.showCopyUrl(activity, s)
            }
            .addOnClickListener(R.id.ll_share) {
                it?.dismiss()
                // Builds the same text as the copy action and hands it to the system share sheet
                // as plain text.
                val s: String = if (!info.images.isNullOrEmpty()) {
                    info.images!!.map { t -> t.url }.toString()
                } else {
                    info.video!!.url
                }
                Share2.Builder(activity)
                    .setContentType("text/plain")
                    .setTextContent(s)
                    .setTitle(activity.getString(R.string.share_url))
                    .build().shareBySystem();
            }
            .addOnClickListener(R.id.ll_delete) {
                it?.dismiss()
                // Deletion is passed to the caller only for finished items; any other item gets a
                // tip with no cancel button, and the caller is not called.
                if (info.progress == 100) {
                    listener.invoke()
                } else {
                    showDialogTip(
                        activity, R.mipmap.tip_tip, R.string.tip_progress,
                        false
                    )
                }
            }
            .addDefaultAnimation()
            .fromButtom(true)
            .setFullWidth()
            .setOnDismissListener {
                binding.adNative.removeAllViews()
                dismiss.invoke()
            }
            .show()
    }

    /**
     * 下载方式弹窗
     */
    fun showDialogHow(activity: FragmentActivity, interAd: MaxInterstitialAd?) {
        val binding =
            DialogHowBinding.bind(View.inflate(activity, R.layout.dialog_how, null))
        // titles gives the tab titles and fragments the pages. Both are indexed by the same
        // position, so they must keep the same length and order.
        var titles = listOf(
            activity.getString(R.string.main_link),
            activity.getString(R.string.main_browser)
        )
        var fragments: List<Fragment> = listOf(
            HowLinkFragment.newInstance(),
            HowBrowserFragment.newInstance()
        )
        binding.viewPager.apply {
            // -1 is ViewPager2's default offscreen limit.
            offscreenPageLimit = -1
            // Uses the activity's fragment manager and returns the prebuilt fragment instances
            // from the list in place of creating new ones per position.
            adapter = object : FragmentStateAdapter(activity) {
                override fun getItemCount(): Int {
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }
            };
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
        // The dialog is not cancelable, so OK is the only way to close it. Its height is the
        // screen height minus 200 converted by getPx.
        AlertDialog.Builder(activity, R.style.myDialog)
            .setContentView(binding.root)
            .addOnClickListener(R.id.st_ok) {
                it?.dismiss()
                //下载广告
                if (interAd != null && interAd.isReady) {
                    interAd.showAd("adInterHow")
                } else {
                    interAd?.loadAd()
                }
            }
            .setCancelable(false)
            .addDefaultAnimation()
            .setWidthAndHeight(
                WindowManager.LayoutParams.MATCH_PARENT,
                SizeUtils.getScreenHeight() - 200.getPx().toInt()
            )
            .show()
    }


    /**
     * Binds one row per quality format and reports each tap to listener with open set to false for
     * download and true for open.
     */
    private class DownloadAdapter(
        val context: Context,
        data: MutableList<VideoInfoFormat>,
        val listener: (t: VideoInfoFormat, open: Boolean) -> Unit = { _, _ -> }
    ) :
        CommonRecyclerAdapter<VideoInfoFormat>(context, data, R.layout.recycler_down) {
        // Rows are rebound from item.progress, which the sheet's progress observer updates before
        // calling notifyItemChanged.
        override fun convert(holder: ViewHolder, item: VideoInfoFormat) {
            val binding = RecyclerDownBinding.bind(holder.itemView)
            binding.tvTitle.setText(context.getString(R.string.down_quality, item.quality))
            // A null vsize counts as 0, and the size line is shown only for a positive size.
            binding.tvContent.visibility = if ((item.vsize ?: 0) > 0) View.VISIBLE else View.GONE
            if ((item.vsize ?: 0) > 0) {
                binding.tvContent.setText(context.getString(R.string.down_size, item.vsize))
            }
            when {
                // -2 leaves all three views as they are.
                item.progress == -2 -> {
                    /**
                     *  视频解析成功后 还未下载 就进度判断 未知
                     *  防止progress = -1刷新异常
                     *  progress = -1 失败 不再属于下载中 需要返回到下载状态
                     */
                }
                /**
                 * 下载失败
                 */
                item.progress == -1 -> {
                    // -1, the value set when the sheet opens, shows only the download button.
                    binding.ivDown.visibility = View.VISIBLE
                    binding.cpDown.visibility = View.GONE
                    binding.stOpen.visibility = View.GONE
                }
                /**
                 * 下载完成
                 */
                item.progress == 100 -> {
                    binding.ivDown.visibility = View.GONE
                    binding.cpDown.visibility = View.GONE
                    binding.stOpen.visibility = View.VISIBLE
                }
                else -> {
                    /**
                     * 下载中
                     */
                    binding.ivDown.visibility = View.GONE
                    binding.cpDown.visibility = View.VISIBLE
                    // Any value from 0 to 99 is drawn on the ring.
                    binding.cpDown.progress = item.progress
                    binding.stOpen.visibility = View.GONE
                }
            }
            binding.ivDown.click {
                binding.ivDown.visibility = View.GONE
                binding.cpDown.visibility = View.VISIBLE
                binding.cpDown.progress = 0
                // Setting progress to 0 puts this row in the 0 to 99 range that the sheet's
                // observer searches, so later events for this downTag can find and update it.
                item.progress = 0
                listener.invoke(item, false)
            }
            // Open does not change the row; it only asks the caller to navigate.
            binding.stOpen.click {
                listener.invoke(item, true)
            }
        }
    }
}
