/*
 * Shows a list of string pairs in a RecyclerView. The item at position 0 uses a header layout and
 * every later item uses a child layout. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout, and ItemVH.bind writes the pair into whichever text views that
 * layout contains.
 */
package com.evvolor.app.domains.bgm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as AppR
import com.evvolor.app.features.MealFeatures
import com.evvolor.core.dictionary.DictionaryTextView

class DetailsAdapter(private val dataList: List<Pair<String, String>>) : RecyclerView.Adapter<DetailsAdapter.ItemVH>() {

    companion object {
        private const val HEADER_VT = 0
        private const val CHILD_VT = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val layout = when (viewType) {
            HEADER_VT -> R.layout.details_header_layout
            CHILD_VT -> R.layout.details_child_layout
            else -> 0
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ItemVH(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        holder.bind(dataList[position])
    }

    /**
     * Only the position decides the type, so the first pair is always the header. An empty list
     * shows no rows at all.
     */
    override fun getItemViewType(position: Int) = if (position == 0) HEADER_VT else CHILD_VT

    inner class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: Pair<String, String>) {
            // Each lookup uses a safe call, so an id missing from the inflated layout is skipped.
            // That lets one bind serve both layouts with the same first and second values.
            itemView.findViewById<DictionaryTextView>(AppR.id.title)?.text = data.first
            itemView.findViewById<DictionaryTextView>(AppR.id.time)?.text = data.second
            itemView.findViewById<DictionaryTextView>(AppR.id.name)?.text = data.first
            itemView.findViewById<DictionaryTextView>(AppR.id.details)?.text = data.second
            // Visibility is set again on every bind, so a recycled holder follows the current meal
            // feature flag.
            itemView.findViewById<DictionaryTextView>(AppR.id.details)?.isVisible = !MealFeatures.shouldHideMealDetails()
        }
    }

}
