/*
 * Guides a list differ over searchable food results. Two results are the same row only when they
 * are equal, and unchanged only when their shown fields match.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem

class SearchableFoodItemDiffCallback: DiffUtil.ItemCallback<SearchableFoodItem>() {

    override fun areItemsTheSame(
        oldItem: SearchableFoodItem,
        newItem: SearchableFoodItem
    ): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: SearchableFoodItem,
        newItem: SearchableFoodItem
    ): Boolean {
        return newItem.isContentTheSame(oldItem)
    }

    companion object {
        private fun SearchableFoodItem.isContentTheSame(oldSearchableFoodItem: SearchableFoodItem): Boolean {
            // Checks run from id to brandName and stop at the first difference; an item that
            // differs only in brandName passes five checks and returns false on the sixth.
            if (id != oldSearchableFoodItem.id) return false
            if (itemName != oldSearchableFoodItem.itemName) return false
            if (servingUnit != oldSearchableFoodItem.servingUnit) return false
            if (servingQty != oldSearchableFoodItem.servingQty) return false
            if (calories != oldSearchableFoodItem.calories) return false
            if (brandName != oldSearchableFoodItem.brandName) return false
            // Reaching here means all six fields compared equal.
            return true
        }
    }
}
