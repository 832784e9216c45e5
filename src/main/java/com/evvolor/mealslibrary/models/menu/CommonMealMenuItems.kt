package com.evvolor.mealslibrary.models.menu

import com.google.gson.annotations.SerializedName

/**
 * This class parses the JSONObject into java object.
 * Note that @SerializedName is used to map the fields of the JSONObject.
 */
data class CommonMealMenuItems(@SerializedName("meal_items") val mealItems: List<MealMenu> ? = null,
@SerializedName("drink_items") val drinkItems: List<DrinkMenu> ? = null) {

}
