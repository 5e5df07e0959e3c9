// Stand-in for the UI library's image loader: hands each load to Glide.
package com.peakmain.ui.imageLoader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class ImageLoader private constructor() {
    /** Shows [placeholder] in [imageView] until [url] (a web address or a file path) has loaded. */
    fun displayImage(context: Context, url: String, imageView: ImageView, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView)
    }

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(): ImageLoader? = instance
    }
}
