/*
 * A base RecyclerView adapter over an optional list. onBindViewHolder hands each position's item
 * and its index to BindableViewHolder.bind, and subclasses still have to create the holders.
 */
package com.evvolor.app.view

import androidx.recyclerview.widget.RecyclerView

import com.evvolor.coreui.BindableViewHolder

abstract class BaseAdapter<T, BVH : BindableViewHolder<in T>>(dataArray: List<T>?): RecyclerView.Adapter<BVH>() {

    private val dataArray: List<T>?

    init {
        this.dataArray = dataArray
    }

    override fun onBindViewHolder(holder: BVH, position: Int) {
        holder.bind(this.getItem(position), position)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so RecyclerView never asks onBindViewHolder to reach
        // getItem's non-null assertion.
        return if (this.dataArray != null) this.dataArray.size else 0
    }

    fun getItem(position: Int): T {
        return this.dataArray!![position]
    }
}
