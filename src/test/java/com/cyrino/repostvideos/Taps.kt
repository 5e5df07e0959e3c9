package com.cyrino.repostvideos

import android.app.Activity
import android.app.Dialog
import android.view.View
import org.robolectric.shadows.ShadowLooper

/** Taps the view with this id, then runs what the tap posted. */
fun Activity.tap(id: Int) = tap(findViewById(id))

fun Dialog.tap(id: Int) = tap(findViewById(id))

fun tap(view: View) {
    view.performClick()
    ShadowLooper.idleMainLooper()
}
