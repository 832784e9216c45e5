/*
 * Builds deep-enough copies of a Food and its servings by calling each constructor with the
 * source's fields. copyFood calls copyServing for the single serving and copyServings for the
 * serving list, so the copy gets new Serving objects and a new sub-category list. Other
 * references, such as localizedFoodNameMap, are passed through and shared with the source.
 */
package com.evvolor.app.presentation.nutrition.util

import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Serving
import com.evvolor.mealslibrary.models.Servings

@StabilityInferred(parameters = 0)
object FoodUtils {
    /**
     * Returns null for a null food. When clearFoodLabel is true, the copy's foodLabel is null;
     * otherwise it keeps the source's label.
     */
    fun copyFood(food: Food?, clearFoodLabel: Boolean = false) = food?.let {
        Food(
            it.foodId,
            it.foodName,
            it.shownLocalizedFoodName,
            it.brandName,
            it.foodType,
            it.foodUrl,
            it.serving?.copyServing(),
            it.foodSubCategories?.toList(),
            it.selectedServingId,
            it.servingSize,
            it.taxonomyNodeId,
            if (clearFoodLabel) null else it.foodLabel,
            it.localizedFoodNameMap,
            it.servings?.copyServings()
        ).apply {
            // isSelected is not a constructor argument, so it is set after construction to carry
            // the selection state over.
            isSelected = it.isSelected
        }
    }

    /**
     * Rebuilds a Serving from its fields by position, so the argument order here must match the
     * Serving constructor.
     */
    fun Serving.copyServing() = Serving(
        calories,
        servingDescription,
        measurementDescription,
        servingId,
        carbohydrate,
        protein,
        fat,
        added_sugars,
        calcium,
        cholesterol,
        fiber,
        iron,
        monounsaturated_fat,
        polyunsaturated_fat,
        potassium,
        saturated_fat,
        sodium,
        sugar,
        trans_fat,
        vitamin_a,
        vitamin_c,
        vitamin_d,
        caffeine,
        metric_serving_unit,
        metric_serving_amount,
        number_of_units
    )

    /**
     * Maps each entry through copyServing, giving a new list of new Serving objects wrapped in a
     * new Servings.
     */
    fun Servings.copyServings() = Servings(serving.map { it.copyServing() })
}
