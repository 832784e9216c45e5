/*
 * Branded food suggestion filled by Gson through reflection, because its setters are private.
 * Equality, hashing and text output all use both the id and the name.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName

class BrandedFoodSuggestion {

    @SerializedName("food_id")
    var foodId: String? = null
        private set

    /**
     * Accessing the name before Gson has set it throws UninitializedPropertyAccessException, and
     * so do equals, hashCode and toString.
     */
    @SerializedName("food_name")
    lateinit var foodName: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrandedFoodSuggestion) return false
        if (foodId != other.foodId) return false
        if (foodName != other.foodName) return false
        return true
    }

    override fun hashCode(): Int {
        // A null id hashes as 0, so a missing id still yields a stable hash.
        var result = foodId?.hashCode() ?: 0
        result = 31 * result + foodName.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrandedFoodSuggestion(foodId=$foodId, foodName=$foodName)"
    }

}
