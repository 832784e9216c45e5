/*
 * Gson model for one food suggestion. The food name is required, while brand, serving unit,
 * serving quantity, calories and item id may each be null when absent.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

data class NXFoodSuggestion(
        @SerializedName("food_name")
        val foodName: String,
        @SerializedName("brand_name")
        val brandName: String?,
        @SerializedName("serving_unit")
        val servingUnit: String?,
        @SerializedName("serving_qty")
        val servingQty: Float?,
        @SerializedName("nf_calories")
        val calories: Float?,
        @SerializedName("nix_item_id")
        val nixItemId: String?
)
