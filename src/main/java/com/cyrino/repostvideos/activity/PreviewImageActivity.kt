/*
 * Shows one image, taken from the "image" intent extra, full screen with a loading placeholder.
 * Tapping the return icon or the image itself closes the screen.
 */
package com.cyrino.repostvideos.activity

import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.ActivityPreviewImageBinding
import com.cyrino.repostvideos.viewModel.MainViewModel
import com.peakmain.basiclibrary.base.activity.BaseActivity
import com.peakmain.basiclibrary.extend.click
import com.peakmain.ui.imageLoader.ImageLoader

class PreviewImageActivity(private val layoutId: Int = R.layout.activity_preview_image):BaseActivity<ActivityPreviewImageBinding,MainViewModel>(){
    override fun getLayoutId(): Int = layoutId

    override fun initView() {
        click(mBinding.ivReturn){
            finish()
        }
        click(mBinding.photoView){
            finish()
        }
        // A missing extra becomes an empty string, so displayImage never receives null.
        var image = getIntent().getStringExtra("image");
        if(image==null){
            image=""
        }
        // getInstance may return null; the safe call then skips loading altogether.
        ImageLoader.getInstance()
            ?.displayImage(this,image,mBinding.photoView,R.mipmap.pic_loading)
        mBinding.photoView.enable()
    }
}
