/*
 * Provides the DiffUtil item callback for the meal rows of NutritionDayAdapter. Rows match by
 * equality and are rebound when their shown values change.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.app.presentation.nutrition.adapter.domain.NutritionDayAdapter

class MealItemDiffCallback: DiffUtil.ItemCallback<NutritionDayAdapter.MealItem>() {

    override fun areItemsTheSame(oldItem: NutritionDayAdapter.MealItem, newItem: NutritionDayAdapter.MealItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: NutritionDayAdapter.MealItem, newItem: NutritionDayAdapter.MealItem): Boolean {
        return newItem.isContentTheSame(oldItem)
    }

    companion object {
        /**
         * Content matches when serving, calories and name are equal; the receiver is the new item
         * and oldFood is the old meal item.
         */
        private fun NutritionDayAdapter.MealItem.isContentTheSame(oldFood: NutritionDayAdapter.MealItem): Boolean{
            return serving == oldFood.serving &&
                    calories == oldFood.calories &&
                    name == oldFood.name
        }
    }
}
