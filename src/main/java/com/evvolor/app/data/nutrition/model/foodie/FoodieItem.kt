/*
 * Pairs a named food item with its parsed ingredients and adds a selection flag.
 */
package com.evvolor.app.data.nutrition.model.foodie

import com.google.gson.annotations.SerializedName

data class FoodieItem(
    @SerializedName("itemName")
    val itemName: String,

    @SerializedName("ingredients")
    val ingredients: List<FoodieIngredient>,
) {
    /**
     * Declared in the class body, so this flag is left out of equals, hashCode, copy and toString.
     */
    var isSelected : Boolean = false
}
