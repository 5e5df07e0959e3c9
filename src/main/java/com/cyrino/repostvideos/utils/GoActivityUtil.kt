/*
 * Starts an activity of the given class, copying any extras from the optional bundle into its
 * intent.
 */
package com.cyrino.repostvideos.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

object GoActivityUtil {
    fun gotoActivity(context: Context, cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        bundle?.let { intent.putExtras(it) }
        context.startActivity(intent)
    }
}
