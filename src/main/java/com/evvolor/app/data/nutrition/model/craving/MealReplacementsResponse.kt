/*
 * Holds a parsed meal-replacement result: the searched meal, the meals offered in its place, a
 * nutrition-value string and a serving description.
 */
package com.evvolor.app.data.nutrition.model.craving

import com.google.gson.annotations.SerializedName

data class MealReplacementsResponse(
    @SerializedName("replacer_meals")
    val replacerMeals: List<MealReplacement>,
    @SerializedName("searched_meal")
    val searchedMeal: MealReplacement,
    @SerializedName("relevant_nutrition_value")
    val displayedNutritionData: String,
    @SerializedName("serving_description")
    val servingDescription: String,
) {
    /**
     * Used both for the searched meal and for each replacer. Nutrition data arrives as string
     * pairs, and suggestion content may be absent.
     */
    data class MealReplacement(
        @SerializedName("name")
        val name: String,
        @SerializedName("nutrition_data")
        val nutritionData: HashMap<String, String>,
        @SerializedName("suggestion_content")
        val suggestionContent: String?
    )
}
