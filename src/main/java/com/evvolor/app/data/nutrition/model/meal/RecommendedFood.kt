/*
 * Gson-filled holder for the "recommended_values" suggestion list. Equality, hashing and text come
 * from that list, which compares its FoodSuggestion entries field by field.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName

class RecommendedFood {

    @SerializedName("recommended_values")
    lateinit var recommendedValues: List<FoodSuggestion>
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecommendedFood) return false
        if (recommendedValues != other.recommendedValues) return false
        return true
    }

    override fun hashCode(): Int {
        // Throws UninitializedPropertyAccessException if the list was never set.
        return recommendedValues.hashCode()
    }

    override fun toString(): String {
        return "RecommendedFood(recommendedValues=$recommendedValues)"
    }

}
