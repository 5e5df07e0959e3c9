// Stand-in for the UI library's activity stack: BaseActivity adds each activity it creates.
package com.peakmain.ui.utils

import android.app.Activity

class ActivityUtils private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) = activities.add(activity)

    fun removeActivity(activity: Activity) = activities.remove(activity)

    /** The newest open activity. */
    fun currentActivity(): Activity? = activities.lastOrNull()

    fun finishAllActivity() = ArrayList(activities).forEach { it.finish() }

    companion object {
        val mInstance = ActivityUtils()
    }
}
