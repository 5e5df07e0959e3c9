// Stand-in for the UI library's toasts, shown in the newest open activity's application.
package com.peakmain.ui.utils

import android.widget.Toast

object ToastUtils {
    fun showShort(message: String) {
        val activity = ActivityUtils.mInstance.currentActivity() ?: return
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    fun showShort(message: Int) {
        val activity = ActivityUtils.mInstance.currentActivity() ?: return
        showShort(activity.getString(message))
    }
}
