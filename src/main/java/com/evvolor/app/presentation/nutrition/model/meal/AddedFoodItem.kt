/*
 * Rows of an added-food list: either a food entry or a show-more marker.
 */
package com.evvolor.app.presentation.nutrition.model.meal

import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.mealslibrary.models.Food

sealed class AddedFoodItem {
    data class AddedFood(
        var food: Food
    ) : AddedFoodItem() {
        /**
         * Built once from the first food. For example, branded Oats from B reads "Oats, B".
         */
        private val itemName: String = food.displayName +
                if (MealsUtils.isBranded(food))
                    ", " + food.brandName
                else
                    ""
    }

    object ShowMore : AddedFoodItem()
}
