/*
 * Shows a list of craving strings as tappable rows and passes the tapped string to the onClick
 * lambda given at construction. submitList swaps the whole list, and the inner view holder binds
 * each row and reads onClick from the outer adapter.
 */
package com.evvolor.app.presentation.nutrition.adapter.craving

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

class SearchCravingsAdapter(val onClick: (String) -> Unit): RecyclerView.Adapter<SearchCravingsAdapter.SearchCravingsRowVH>() {

    private var cravingsList: List<String> = emptyList()

    /**
     * Takes the new list as it is and redraws every row, since no diff is computed; an empty list
     * leaves zero rows.
     */
    fun submitList(list: List<String>) {
        cravingsList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCravingsRowVH {
        return SearchCravingsRowVH(LayoutInflater.from(parent.context).inflate(
            R.layout.craving_search_row_vh, parent, false))
    }

    override fun onBindViewHolder(holder: SearchCravingsRowVH, position: Int) {
        holder.bind(cravingsList[position], position)
    }

    override fun getItemCount(): Int {
        return cravingsList.size
    }

    inner class SearchCravingsRowVH(itemView: View): BindableViewHolder<String>(itemView) {
        override fun bind(data: String, position: Int) {
            itemView.findViewById<DictionaryTextView>(com.evvolor.app.R.id.mealTitle).text = data
            // Each bind sets a new listener over the old one, so a recycled row reports the string
            // it shows now.
            itemView.setOnClickListener {
                onClick(data)
            }
        }
    }
}
