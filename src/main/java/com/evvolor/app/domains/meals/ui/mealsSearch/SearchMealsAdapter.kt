/*
 * Shows food suggestions as rows whose title is the food name plus the brand, with an icon that
 * shows whether the suggestion's foodId is in addedItems. Assigning either list redraws every row.
 * A tap passes the suggestion and its added state to onClick.
 */
package com.evvolor.app.domains.meals.ui.mealsSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R as EvvolorR
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

class SearchMealsAdapter(val onClick: (FoodSuggestion, Boolean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replacing this list rebinds all rows, and the row count follows its size.
     */
    var searchItems: List<FoodSuggestion> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Holds food ids. A row counts as added when its suggestion's foodId is in this list, so
     * assigning a new list refreshes every icon.
     */
    var addedItems: List<String> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.meals_search_row_vh, parent, false)
        return SearchMealsRowVH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchMealsRowVH).bind(searchItems[position], position)
    }

    override fun getItemCount(): Int {
        return searchItems.size
    }

    inner class SearchMealsRowVH(itemView: View) : BindableViewHolder<FoodSuggestion>(itemView) {
        override fun bind(data: FoodSuggestion, i: Int) {
            val mealTitle = itemView.findViewById<DictionaryTextView>(EvvolorR.id.mealTitle)
            // Example: foodName "Apple" with brandName "Acme" gives "Apple, Acme". A null or empty
            // brand gives just "Apple".
            val brandText = if (data.brandName.isNullOrEmpty()) "" else ", ${data.brandName}"
            mealTitle.text = data.foodName + brandText
            val isAdded = addedItems.contains(data.foodId)
            itemView.findViewById<ImageView>(EvvolorR.id.mealRowAddBtn).setImageResource(if (isAdded) R.drawable.ic_green_check_circle else R.drawable.ic_arrow_circle_blue)

            // isAdded is captured when the row is bound, and every addedItems change rebinds all
            // rows, so the value the click passes matches the icon shown.
            itemView.setOnClickListener { onClick(data, isAdded) }
        }
    }
}
