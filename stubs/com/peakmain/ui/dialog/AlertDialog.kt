// Stand-in for the UI library's dialog and its builder.
package com.peakmain.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class AlertDialog(context: Context, themeRes: Int) : Dialog(context, themeRes) {

    class Builder(private val context: Context, themeRes: Int) {
        private val dialog = AlertDialog(context, themeRes)
        private lateinit var view: View
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var gravity = Gravity.CENTER
        private var animation = 0

        fun setContentView(view: View) = apply { this.view = view }

        fun setContentView(layoutId: Int) = setContentView(View.inflate(context, layoutId, null))

        fun setText(viewId: Int, text: CharSequence) = apply { view.findViewById<TextView>(viewId)!!.text = text }

        fun addOnClickListener(viewId: Int, listener: (AlertDialog?) -> Unit) = apply {
            view.findViewById<View>(viewId)!!.setOnClickListener { listener(dialog) }
        }

        fun addDefaultAnimation() = apply { animation = android.R.style.Animation_Dialog }

        fun fromButtom(isAnimation: Boolean) = apply {
            gravity = Gravity.BOTTOM
            if (isAnimation) animation = android.R.style.Animation_InputMethod
        }

        fun setFullWidth() = apply { width = ViewGroup.LayoutParams.MATCH_PARENT }

        fun setWidthAndHeight(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener) =
            apply { dialog.setOnDismissListener(listener) }

        fun show(): AlertDialog {
            dialog.setContentView(view)
            dialog.window?.apply {
                setLayout(width, height)
                setGravity(gravity)
                setWindowAnimations(animation)
            }
            dialog.show()
            return dialog
        }
    }
}
