// Stand-in for the UI library's logger.
package com.peakmain.ui.utils

import android.util.Log

object LogUtils {
    fun e(message: String) = Log.e("LogUtils", message)
}
