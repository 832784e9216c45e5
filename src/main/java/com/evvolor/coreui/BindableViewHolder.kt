package com.evvolor.coreui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Basic ViewHolder which enforces binding functionality.
 */
abstract class BindableViewHolder<in D>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The contravariant `in D` lets a holder built for a supertype bind any of its subtypes;
     * position is the adapter position being bound.
     */
    abstract fun bind(data: D, position: Int)
}
