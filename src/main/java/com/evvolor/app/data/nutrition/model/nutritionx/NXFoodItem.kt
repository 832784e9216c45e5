/*
 * Top-level Gson model wrapping the list of foods in a response.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

data class NXFoodItem(
    @SerializedName("foods")
    val foods: List<NXFood>
)
