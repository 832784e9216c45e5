/*
 * A named group of foods. isSelected is outside equals and defaults to true.
 */
package com.evvolor.app.presentation.nutrition.model.meal

import com.evvolor.mealslibrary.models.Food

data class FoodGroup(
    val itemName: String?,
    val items : List<Food>
){
    var isSelected = true
}
