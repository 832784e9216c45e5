/*
 * Immutable food suggestion mapped by Gson from snake_case keys. It may carry the Food already
 * chosen for it. Defaults let code build one from just a name, with the type set to the common
 * key.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName
import com.evvolor.app.presentation.nutrition.model.meal.FoodType
import com.evvolor.mealslibrary.models.Food

data class FoodSuggestion(@SerializedName("food_id") val foodId: String? = "",
                          @SerializedName("food_name") val foodName: String,
                          @SerializedName("food_type") val foodType: String? = FoodType.Common.key,
                          @SerializedName("brand_name") val brandName: String? = "",
                          @SerializedName("food_description") private val foodDescription: String? = "",
                          @SerializedName("chosen_food") val chosenFood: Food? = null,
                          val isBranded: Boolean = false) {


}
