// Stand-in for the basic library's view and size extensions.
package com.peakmain.basiclibrary.extend

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

fun View.click(block: (View) -> Unit) = setOnClickListener(block)

@JvmName("clickView")
fun click(view: View, block: (View) -> Unit) = view.setOnClickListener(block)

/** This many dp in pixels. */
fun Number.getPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
