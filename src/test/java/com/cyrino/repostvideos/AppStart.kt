package com.cyrino.repostvideos

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start (not in the default test run): opens the launcher activity and prints its texts. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() = launch().forEach(::println)

    companion object {
        /** Opens the activity the manifest marks MAIN/LAUNCHER; returns the texts it shows. */
        fun launch(): List<String> {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
            return texts(activity.window.decorView)
        }

        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
