// Stand-in for the basic library's utilities: the network check.
package com.peakmain.basiclibrary.utils

import android.content.Context
import android.net.ConnectivityManager

object BasicLibraryUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
