// Stand-in for the UI library's view holder.
package com.peakmain.ui.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
