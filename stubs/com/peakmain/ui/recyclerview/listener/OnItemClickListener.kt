// Stand-in for the UI library's row click listener.
package com.peakmain.ui.recyclerview.listener

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
