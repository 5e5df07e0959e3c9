/*
 * Shows one saved download record, found by the "downTag" intent extra, with its text and either a
 * swipeable pager of its images or a single video thumbnail. The record also gets copy, share and
 * delete actions. initView reads the record once from the Room DAO, and every click handler closes
 * over that same object, so the displayed media, copy, share and delete all act on one record.
 * Confirmed deletion removes the row, posts true on the "DownInfoDelete" bus channel, then
 * finishes. A native ad is requested after the views are bound, and its loader is destroyed in
 * onDestroy.
 */
package com.cyrino.repostvideos.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.FileProvider

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivityDownInfoBinding
import com.cyrino.repostvideos.databinding.RecyclerImagePreviewBinding
import com.cyrino.repostvideos.room.AppDatabase
import com.cyrino.repostvideos.room.DownInfo
import com.cyrino.repostvideos.utils.DataUtils
import com.cyrino.repostvideos.utils.DialogUtils
import com.cyrino.repostvideos.utils.GoActivityUtil
import com.cyrino.repostvideos.viewModel.MainViewModel
import com.cyrino.repostvideos.webview.MyProgressLoading
import com.google.firebase.analytics.FirebaseAnalytics
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click
import com.peakmain.basiclibrary.utils.bus.RxBus
import com.peakmain.ui.imageLoader.ImageLoader
import com.peakmain.ui.recyclerview.adapter.CommonRecyclerAdapter
import com.peakmain.ui.recyclerview.adapter.ViewHolder
import com.peakmain.ui.recyclerview.listener.OnItemClickListener

import gdut.bsx.share2.Share2

import java.io.File

/**
 * The layout defaults to the details screen; getLayoutId hands whatever was passed here to the
 * base class.
 */
class DownInfoActivity(private val layoutId: Int = R.layout.activity_down_info) :
    BaseActivity<ActivityDownInfoBinding, MainViewModel>() {
    /**
     * Assigned at the start of initView, before the not-found branch can use it.
     */
    private lateinit var loading: MyProgressLoading
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Holds the ad delivered by the load callback so onDestroy can hand it back to the loader; it
     * stays null if no ad arrived.
     */
    private var nativeAd: MaxAd? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView() {
        mBinding.ivReturn.click {
            finish()
        }
        loading = MyProgressLoading.instance(this, mBinding.clView)
        // Registered before the record lookup so the delete handler can post on this channel.
        val data = RxBus.getInstance().register<Boolean>("DownInfoDelete")
        val db = AppDatabase.getInstance(this).downloadInfoDao()
        // A missing extra or an unknown tag yields null, which takes the not-found branch.
        val infoDb = db.findByDownTag(intent.getStringExtra("downTag"))
        // With no matching record, the progress helper is shown and the activity finishes from its
        // callback.
        if (infoDb == null) {
            DataUtils.setProgressLoading(loading, 3) {
                finish()
            }
        } else {
            mBinding.tvTitle.text = infoDb.text
            mBinding.ivCopy.click {
                // With images, the copied URL follows the pager: on page 2 of 3 it copies
                // images[2].url. Without images, video must be non-null or this throws.
                val url: String = if (!infoDb.images.isNullOrEmpty()) {
                    infoDb.images!![mBinding.viewPager.currentItem].url
                } else {
                    infoDb.video!!.url
                }
                DataUtils.showCopyUrl(this, url)
            }
            mBinding.ivShare.click {
                showShare(infoDb)
            }
            mBinding.ivDelete.click {
                DialogUtils.showDialogTip(this, R.mipmap.tip_delete, R.string.tip_delete) {
                    // Only a confirmed dialog deletes. The row is removed before the bus event and
                    // finish, so listeners reacting to true see it gone.
                    if (it) {
                        db.delete(infoDb)
                        data.postData(true)
                        finish()
                    }
                }
            }

            // Null or empty images fall through to the video branch, which assumes video or cover
            // is present for display and that video is non-null for the preview.
            if (infoDb.images?.isNotEmpty() == true) {
                mBinding.viewPager.visibility = View.VISIBLE
                // The pager and preview screen use each image's fileUrl, while copy uses url.
                val images = infoDb.images!!.map {
                    it.fileUrl
                }
                val imageAdapter = ImagePreviewAdapter(this, images)
                imageAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        val bundle = Bundle()
                        bundle.putString("image", images[position])
                        GoActivityUtil.gotoActivity(
                            this@DownInfoActivity,
                            PreviewImageActivity::class.java, bundle
                        )
                    }

                })
                mBinding.viewPager.adapter = imageAdapter
            } else {
                mBinding.ivImage.visibility = View.VISIBLE
                mBinding.ivPlay.visibility = View.VISIBLE
                //视频缩略图
                val url = infoDb.cover?.fileUrl ?: infoDb.video?.fileUrl ?: ""
                ImageLoader.getInstance()
                    ?.displayImage(this, url, mBinding.ivImage, R.mipmap.pic_loading)
                // The thumbnail and the play icon open the same video preview with the video's
                // fileUrl.
                mBinding.ivImage.click {
                    val bundle = Bundle()
                    bundle.putString("video", infoDb.video!!.fileUrl)
                    GoActivityUtil.gotoActivity(this, PreviewVideoActivity::class.java, bundle)
                }
                mBinding.ivPlay.click {
                    val bundle = Bundle()
                    bundle.putString("video", infoDb.video!!.fileUrl)
                    GoActivityUtil.gotoActivity(this, PreviewVideoActivity::class.java, bundle)
                }
            }
        }

        //初始化广告
        createAd()
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@DownInfoActivity)
        firebaseAnalytics.logEvent("\u8fdb\u5165\u8be6\u60c5\u9875\u6b21\u6570", Bundle())
    }

    /**
     * 加载广告
     */
    private fun createAd() {
        //初始化广告
        nativeAdLoader = DataUtils.initNativeAd(DataUtils.adNativeDownInfo, this)
        // The flag only controls visibility of the container; the ad is requested either way.
        if (DataUtils.adShowView) {
            mBinding.adNative.visibility = View.VISIBLE
        }
        DataUtils.showNativeAdView(this, nativeAdLoader) { maxAd, maxNativeAdView ->
            this.nativeAd = maxAd
            DataUtils.showAdNative(mBinding.adNative, maxNativeAdView)
        }
    }

    /**
     * Uses the same selection rule as copy: the video file when images is null or empty, otherwise
     * the image on the pager's current page.
     */
    private fun showShare(infoDb: DownInfo) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this@DownInfoActivity)
        firebaseAnalytics.logEvent("\u8be6\u60c5\u9875\u5206\u4eab\u6b21\u6570", Bundle())

        if (infoDb.images.isNullOrEmpty()) {
            val path = infoDb.video!!.fileUrl
            // getUriForFile throws IllegalArgumentException if this authority is not a declared
            // FileProvider or the path lies outside its configured roots.
            val uri = FileProvider.getUriForFile(
                this, "com.cyrino.repostvideos.provider",
                File(path)
            )
            Share2.Builder(this)
                .setContentType("video/*")
                .setShareFileUri(uri)
                .setTitle(getString(R.string.share_video))
                .build()
                .shareBySystem()
        } else {
            val images = infoDb.images!!
            val uri = FileProvider.getUriForFile(
                this, "com.cyrino.repostvideos.provider",
                File(images[mBinding.viewPager.currentItem].fileUrl)
            )
            Share2.Builder(this)
                .setContentType("image/*")
                .setShareFileUri(uri)
                .setTitle(getString(R.string.share_image))
                .build()
                .shareBySystem()
        }
    }

    //销毁广告
    override fun onDestroy() {
        // nativeAd stays null until an ad arrives. The loader is released before the activity's
        // own teardown.
        nativeAdLoader?.destroy(nativeAd)
        super.onDestroy()
    }

    /**
     * 预览adapter
     */
    class ImagePreviewAdapter(val context: Context, data: List<String>) : CommonRecyclerAdapter<String>(context, data, R.layout.recycler_image_preview) {
        /**
         * Each page binds the item view and loads that file path with the loading placeholder.
         */
        override fun convert(holder: ViewHolder, item: String) {
            val binding = RecyclerImagePreviewBinding.bind(holder.itemView)
            ImageLoader.getInstance()
                ?.displayImage(context, item, binding.ivImage, R.mipmap.pic_loading)
        }

    }

}
