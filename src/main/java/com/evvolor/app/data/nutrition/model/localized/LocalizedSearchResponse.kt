/*
 * Gson-mapped search result that holds one optional ingredient under "item" and one optional
 * wrapper of branded suggestions under "branded". Either key may be missing, and the field then
 * stays null.
 */
package com.evvolor.app.data.nutrition.model.localized

import com.google.gson.annotations.SerializedName
import com.evvolor.app.data.nutrition.model.foodie.FoodieIngredient
import com.evvolor.app.data.nutrition.model.meal.BrandedFoodSuggestion

data class LocalizedSearchResponse(@SerializedName("item") val item: FoodieIngredient? = null,
                                   @SerializedName("branded") val branded: BrandedFoodSuggestions? = null) {

    /**
     * Holds the branded list found under "food"; the list itself may be null.
     */
    data class BrandedFoodSuggestions(@SerializedName("food") val food: List<BrandedFoodSuggestion>? = null)
}
