package com.evvolor.mealslibrary.models.menu

import com.google.gson.annotations.SerializedName

/**
 * This class parses the JSONObject into java object.
 * Note that @SerializedName is used to map the fields of the JSONObject.
 */
class AddedMealMenuItems {
    /**
     * Both lists stay null when their key is absent from the JSON.
     */
    @SerializedName("drink_items")
    var drinkItems: List<DrinkMenuAdded>? = null
    @SerializedName("meal_items")
    var mealItems: List<MealMenuAdded>? = null


}
