/*
 * Outer wrapper that reads the "foods" object, which itself contains the suggestion list.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName

data class FoodSuggestions(@SerializedName("foods") val foods: FoodSuggestionList?)
