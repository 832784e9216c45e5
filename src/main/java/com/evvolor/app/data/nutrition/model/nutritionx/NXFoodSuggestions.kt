/*
 * Gson model that splits suggestions into common and branded lists; either list is null when
 * missing.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

data class NXFoodSuggestions(
        @SerializedName("common")
        val common: List<NXFoodSuggestion>? = null,
        @SerializedName("branded")
        val branded: List<NXFoodSuggestion>? = null
)
