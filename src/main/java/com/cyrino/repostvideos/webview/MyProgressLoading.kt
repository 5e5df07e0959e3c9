/*
 * Wraps a view in a new FrameLayout that also holds a loading and error overlay, so the overlay
 * covers exactly the view's area. showLoading shows a spinner. showError shows a message with a
 * retry button that runs the last retry given. hide removes the overlay, and clear also drops the
 * retry.
 */
package com.cyrino.repostvideos.webview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyrino.repostvideos.R
import com.cyrino.repostvideos.databinding.LayoutProgressLoadingBinding

/** The loading and error overlay over a view: the view moves into a frame that holds both. */
class MyProgressLoading private constructor(activity: Activity, view: View) {
    private val binding = LayoutProgressLoadingBinding.bind(View.inflate(activity, R.layout.layout_progress_loading, null))
    private var retry: () -> Unit = {}

    init {
        // The view must already have a parent when this runs, or the cast fails.
        val parent = view.parent as ViewGroup
        val index = parent.indexOfChild(view)
        val frame = FrameLayout(activity)
        parent.removeViewAt(index)
        // The frame takes the view's index and layout params, so the parent lays out the frame as
        // it laid out the view; the view then fills the frame.
        parent.addView(frame, index, view.layoutParams)
        frame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added after the view, so the overlay draws on top of it.
        frame.addView(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding.root.visibility = View.GONE
        // Reads the field at click time, so the callback from the latest showError runs.
        binding.stRetry.setOnClickListener { retry() }
    }

    fun showLoading() = show(true, R.string.loading)

    fun showError(message: Int, retry: () -> Unit) {
        this.retry = retry
        show(false, message)
    }

    fun hide() {
        binding.root.visibility = View.GONE
    }

    /** Hides the overlay and lets go of the retry callback. */
    fun clear() {
        retry = {}
        hide()
    }

    private fun show(loading: Boolean, message: Int) {
        binding.root.visibility = View.VISIBLE
        binding.pbLoading.visibility = if (loading) View.VISIBLE else View.GONE
        binding.stRetry.visibility = if (loading) View.GONE else View.VISIBLE
        binding.tvMessage.setText(message)
    }

    companion object {
        fun instance(activity: Activity, view: View) = MyProgressLoading(activity, view)
    }
}
