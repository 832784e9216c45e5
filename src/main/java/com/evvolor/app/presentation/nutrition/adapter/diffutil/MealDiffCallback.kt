/*
 * Lets a list differ decide when two meals are the same row and when a meal row must be rebound.
 */
package com.evvolor.app.presentation.nutrition.adapter.diffutil

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.mealslibrary.models.Meal

class MealDiffCallback: DiffUtil.ItemCallback<Meal>() {

    override fun areItemsTheSame(oldItem: Meal, newItem: Meal): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Meal, newItem: Meal): Boolean {
        return newItem.isContentTheSame(oldItem)
    }

    companion object {
        /**
         * Content matches only when serverId, reportedFor, foodItems and id are all equal under
         * ==.
         */
        private fun Meal.isContentTheSame(oldMeal: Meal): Boolean{
            return serverId == oldMeal.serverId &&
                    reportedFor == oldMeal.reportedFor &&
                    foodItems == oldMeal.foodItems &&
                    id == oldMeal.id
        }
    }
}
