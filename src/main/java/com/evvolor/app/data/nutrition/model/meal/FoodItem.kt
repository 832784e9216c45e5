/*
 * Gson-filled wrapper around one Food under the "food" key. Equality and hashing delegate to that
 * Food, so two wrappers match whenever their foods are equal.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName
import com.evvolor.mealslibrary.models.Food

class FoodItem {

    @SerializedName("food")
    lateinit var food: Food
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FoodItem) return false
        if (food != other.food) return false
        return true
    }

    override fun hashCode(): Int {
        // Throws if food was never set.
        return food.hashCode()
    }

    override fun toString(): String {
        return "FoodItem(food=$food)"
    }

}
