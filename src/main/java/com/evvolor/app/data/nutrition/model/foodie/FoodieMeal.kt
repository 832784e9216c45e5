/*
 * Wraps the list of food items read from the data key.
 */
package com.evvolor.app.data.nutrition.model.foodie

import com.google.gson.annotations.SerializedName

class FoodieMeal(
    @SerializedName("data")
    val data: List<FoodieItem>
)
