/*
 * Plays a video from the "video" intent extra in a full-screen, immersive VideoView with
 * MediaController playback controls. A button switches the requested orientation between portrait
 * and sensor landscape and swaps its own icon each time. The resulting configuration change
 * reaches onConfigurationChanged, which resizes the VideoView for the new orientation.
 */
package com.cyrino.repostvideos.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivityPreviewVideoBinding
import com.cyrino.repostvideos.viewModel.MainViewModel
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click

class PreviewVideoActivity(private val layoutId: Int = R.layout.activity_preview_video) :
    BaseActivity<ActivityPreviewVideoBinding, MainViewModel>() {
    override fun getLayoutId(): Int = layoutId

    override fun initView() {
        //隐藏顶部状态栏，全屏沉浸式显示
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        click(mBinding.ivReturn) {
            finish()
        }
        click(mBinding.ivFull) {
            // If the orientation is already forced to sensor landscape, it goes back to portrait
            // and shows the full-screen icon. Any other value, including the initial unspecified
            // one, switches to sensor landscape and shows the zoom icon.
            requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                mBinding.ivFull.apply {
                    setImageResource(R.mipmap.video_full)
                }
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                mBinding.ivFull.apply {
                    setImageResource(R.mipmap.video_zoom)
                }
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        // A null extra is replaced by an empty string so setVideoPath always gets a non-null path.
        var video = getIntent().getStringExtra("video");
        if (video == null) {
            video = ""
        }
        val mediaController = MediaController(this)
        mBinding.videoView.setVideoPath(video)
        // The controller needs the VideoView as its player. setMediaController then attaches that
        // controller to the view, and playback starts at once.
        mediaController.setMediaPlayer(mBinding.videoView)
        mBinding.videoView.setMediaController(mediaController)
        mBinding.videoView.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The existing params object is changed in place and not reassigned.
        val  layoutParams =   mBinding.videoView.layoutParams;
        // In landscape, width wraps the content and height is 0. Portrait swaps the two. Any other
        // orientation value leaves the params unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = 0
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
    }
}
