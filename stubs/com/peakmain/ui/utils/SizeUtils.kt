// Stand-in for the UI library's screen sizes.
package com.peakmain.ui.utils

import android.content.res.Resources

object SizeUtils {
    fun getScreenHeight() = Resources.getSystem().displayMetrics.heightPixels
}
