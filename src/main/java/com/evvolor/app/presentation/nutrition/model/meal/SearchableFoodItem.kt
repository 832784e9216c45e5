package com.evvolor.app.presentation.nutrition.model.meal

import com.evvolor.app.presentation.nutrition.util.FoodUtils
import com.evvolor.mealslibrary.models.Food

/**
 * Represents a searchable food item.
 * The [id] is the branded item id when there is one, otherwise the food name.
 */
class SearchableFoodItem(
        val foodName: String,
        val servingUnit: String? = null,
        val servingQty: Float? = null,
        val brandName: String? = null,
        private val foodId: String? = null) {
    var calories: Float? = null
    /**
     * Appends ", brandName" only when brandName is set: foodName "oats" with brandName "B" gives
     * "oats, B", and no brand gives "oats".
     */
    val itemName: String = foodName + if (isBranded && brandName != null) ", $brandName" else ""
    /**
     * Unbranded items with the same foodName share an id.
     */
    val id: String
        get() = foodId ?: foodName
    val isBranded: Boolean
        get() = foodId != null || brandName != null
    /**
     * Each read goes through FoodUtils.copyFood instead of returning the stored field.
     */
    var cachedFood: Food? = null
        get() = FoodUtils.copyFood(field, true)
}
