/*
 * Gson model for a food's metadata, carrying only the raw-food flag.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

data class FoodMetadata(
    @SerializedName("is_raw_food")
    val isRawFood: Boolean
)
