/*
 * Tells a list differ when two added-food entries are the same row and whether a row must be
 * rebound, with AddedFood entries judged by their food.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.app.presentation.nutrition.model.meal.AddedFoodItem

class FoodDiffCallback: DiffUtil.ItemCallback<AddedFoodItem>() {

    override fun areItemsTheSame(oldItem: AddedFoodItem, newItem: AddedFoodItem): Boolean {
        // Two AddedFood entries are the same row when their food values are equal, whatever else
        // differs; any other pairing, mixed kinds included, falls back to equality of the whole
        // entry.
        return if (oldItem is AddedFoodItem.AddedFood && newItem is AddedFoodItem.AddedFood) {
            oldItem.food == newItem.food
        } else {
            oldItem == newItem
        }
    }

    override fun areContentsTheSame(oldItem: AddedFoodItem, newItem: AddedFoodItem): Boolean {
        return newItem.isContentTheSame(oldItem)
    }

    companion object {
        private fun AddedFoodItem.isContentTheSame(oldItem: AddedFoodItem) =
            if (oldItem is AddedFoodItem.AddedFood && this is AddedFoodItem.AddedFood) {
                // Inside FoodsDiffUtil.run, this is the companion, so the label is needed to reach
                // the new item's food for the field-by-field check.
                FoodsDiffUtil.run { this@isContentTheSame.food.isContentTheSame(oldItem.food) }
            } else {
                this == oldItem
            }
    }

}
