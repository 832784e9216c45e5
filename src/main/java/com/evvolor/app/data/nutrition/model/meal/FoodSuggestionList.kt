/*
 * Holds the suggestion array found under "food"; the list may be null.
 */
package com.evvolor.app.data.nutrition.model.meal

import com.google.gson.annotations.SerializedName

data class FoodSuggestionList(@SerializedName("food") val food: List<FoodSuggestion>?)
