/*
 * Gives a RecyclerView a fixed number of identical rows inflated from empty_row_vh, without
 * binding any data to them.
 */
package com.evvolor.app.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R

class EmptyAdapter(private val count: Int) : RecyclerView.Adapter<EmptyAdapter.EmptyViewHolder>() {

  inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.empty_row_vh, parent, false)
    return EmptyViewHolder(view)
  }

  override fun getItemCount() = count

  /**
   * Nothing is bound, so every row, recycled or new, shows the layout just as it was inflated.
   */
  override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {}
}
