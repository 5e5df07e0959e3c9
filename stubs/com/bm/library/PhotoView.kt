// Stand-in for the PhotoView library: an ImageView that pinch-zooms once enabled.
package com.bm.library

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

class PhotoView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var zoom: ScaleGestureDetector? = null

    fun enable() {
        zoom = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Pinch only, 1x to 4x; the library's PhotoView also pans and double-tap zooms.
                val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                scaleX = scale
                scaleY = scale
                return true
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        zoom?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
