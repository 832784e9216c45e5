/*
 * Pairs the openAI section with the nutritionX section, which is read as the meal.
 */
package com.evvolor.app.data.nutrition.model.foodie

import com.google.gson.annotations.SerializedName

data class FoodieResponse (
    @SerializedName("openAI")
    val openAI : OpenAI,
    @SerializedName("nutritionX")
    val meal: FoodieMeal
)
