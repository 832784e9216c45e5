/*
 * Shows a fixed number of camera info text rows, each filled from a dictionary key. The key is
 * built from the row position and whether this is the first display.
 */
package com.evvolor.app.presentation.nutrition.adapter.foodie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryTextView

class FoodieInfoAdapter(
    private val count: Int,
    private val isFirstDisplay: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemVH(
        LayoutInflater.from(parent.context).inflate(R.layout.foodie_info_item, parent, false)
    )

    override fun getItemCount(): Int {
        return count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            val prefix =
                if (isFirstDisplay) "Foodie_init_camera_info_message_" else "Foodie_camera_info_message_"
            // For example, a later display at position 0 gives "Foodie_camera_info_message_0_new",
            // and position 2 gives "Foodie_camera_info_message_2". A first display at position 0
            // gives "Foodie_init_camera_info_message_0".
            val suffix = if (isFirstDisplay || position != 0) "" else "_new"
            findViewById<DictionaryTextView>(R.id.body).setTextKey("$prefix${position}$suffix")
        }
    }

    /**
     * Holds no view references; onBindViewHolder looks up the body view on every bind.
     */
    inner class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
