// Stand-in for the UI library's adapter: one layout per row, bound by convert.
package com.peakmain.ui.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.peakmain.ui.recyclerview.listener.OnItemClickListener

abstract class CommonRecyclerAdapter<T>(context: Context, val data: List<T>, private val layoutId: Int) :
    RecyclerView.Adapter<ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private var itemClickListener: OnItemClickListener? = null

    abstract fun convert(holder: ViewHolder, item: T)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        itemClickListener?.let { listener ->
            holder.itemView.setOnClickListener { listener.onItemClick(holder.bindingAdapterPosition) }
        }
        convert(holder, data[index])
    }
}
