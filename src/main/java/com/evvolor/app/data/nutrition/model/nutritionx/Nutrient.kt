/*
 * Gson model pairing an integer nutrient attribute id with its float value.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

data class Nutrient (
        @SerializedName("attr_id")
        val attrId: Int,
        @SerializedName("value")
        val value: Float
)
