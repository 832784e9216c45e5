/*
 * Converts nutrition search results and food records from several sources into the app's
 * SearchableFoodItem and Food models. Suggestion inputs map straight to SearchableFoodItem. Full
 * NX food records and Foodie ingredients are first expanded into a Food with one Serving per
 * alternative measure, and each nutrient is scaled by the ratio of that measure's weight to the
 * reference weight. Servings that share a measurement description are then collapsed to one, and
 * for NX foods the base serving is moved to the front so it becomes the default. A Food can then
 * be turned into a SearchableFoodItem that carries it as cachedFood.
 */
package com.evvolor.app.domain.nutrition.mapper

import com.evvolor.app.data.nutrition.model.foodie.FoodieIngredient
import com.evvolor.app.data.nutrition.model.meal.BrandedFoodSuggestion
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.data.nutrition.model.nutritionx.AltMeasure
import com.evvolor.app.data.nutrition.model.nutritionx.NXFood
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodItem
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodSuggestion
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodSuggestions
import com.evvolor.app.presentation.nutrition.model.meal.FoodType
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.nutrition.model.meal.ServingEnum
import com.evvolor.app.presentation.nutrition.model.wheel.Nutrient
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Food.Companion.getChosenLocalizedName
import com.evvolor.mealslibrary.models.Serving
import com.evvolor.mealslibrary.models.Servings

/**
 * Stateless mapper, so every function is a pure conversion and can be called from any thread or
 * order without setup.
 */
object NutritionSearchMapper {

    fun toSearchableFoodItems(suggestions: NXFoodSuggestions?): List<SearchableFoodItem> {
        // Common results come first, then branded ones, and each list keeps its own order. A null
        // suggestions object or a null list adds nothing, so the result is empty rather than null.
        return suggestions?.common?.map { toSearchableFoodItem(it) }.orEmpty() +
                suggestions?.branded?.map { toSearchableFoodItem(it) }.orEmpty()
    }

    /**
     * Carries no serving data, so both serving fields stay null. The id is kept only when
     * MealsUtils.isBranded accepts the suggestion.
     */
    fun toSearchableFoodItem(suggestion: FoodSuggestion): SearchableFoodItem {
        return SearchableFoodItem(
            foodName = suggestion.foodName,
            servingUnit = null,
            servingQty = null,
            brandName = suggestion.brandName,
            foodId = if (MealsUtils.isBranded(suggestion)) suggestion.foodId else null
        )
    }

    /**
     * The item's foodId comes from nixItemId, not from any generic id field.
     */
    fun toSearchableFoodItem(suggestion: NXFoodSuggestion): SearchableFoodItem {
        return SearchableFoodItem(
            foodName = suggestion.foodName,
            brandName = suggestion.brandName,
            servingUnit = suggestion.servingUnit,
            servingQty = suggestion.servingQty,
            foodId = suggestion.nixItemId
        ).also {
            // Calories are assigned on the built item rather than passed to the constructor.
            it.calories = suggestion.calories
        }
    }

    fun toSearchableFoodItem(foodie: FoodieIngredient): SearchableFoodItem {
        // Goes through a full Food first, so the result carries cachedFood and the calories of the
        // selected serving, not just a name.
        return toSearchableFoodItem(toFood(foodie))
    }

    /**
     * Only name and id are copied. Brand, serving and calories stay at the item's defaults.
     */
    fun toSearchableFoodItem(food: BrandedFoodSuggestion): SearchableFoodItem {
        return SearchableFoodItem(
            foodName = food.foodName,
            foodId = food.foodId
        )
    }

    /**
     * Serving unit, quantity and calories all come from the Food's currently selected serving.
     * They are null when no serving is selected.
     */
    fun toSearchableFoodItem(food: Food): SearchableFoodItem {
        return SearchableFoodItem(
            foodName = food.displayName.orEmpty(),
            servingUnit = food.serving?.measurementDescription,
            servingQty = food.serving?.number_of_units,
            brandName = food.brandName,
            foodId = if (food.brandName != null) food.foodId else null
        ).also {
            it.calories = food.serving?.calories
            // Keeps the whole source Food on the item, so it can be reused without mapping again.
            it.cachedFood = food
        }
    }

    fun toFood(item: NXFoodItem?): Food? {
        // Only the first food of the response is used. A null item, null foods or an empty list
        // all give null.
        return item?.foods?.firstOrNull()?.let { toFood(it) }
    }

    fun NXFood.getNutrient(nutrient: Nutrient): Float? {
        // Takes the first full nutrient whose attrId matches the requested one. The result is null
        // when none matches.
        return fullNutrients.firstOrNull { it.attrId == nutrient.attrId }?.value
    }

    fun toFood(nxFood: NXFood): Food {
        return with(nxFood) {
            // Index i becomes szId, taken from the position in altMeasures before collapsing. For
            // example, measures [1 cup, 2 cup, 1 oz] get ids 0, 1 and 2. If the food's base is 1
            // oz, the cups collapse to the 2 cup serving, leaving ids 1 and 2. Calories,
            // carbohydrate, protein and fat fall back to 0 when missing, while the other nutrients
            // stay null.
            val servings = altMeasures?.mapIndexed { i, altMeasure ->
                Serving(
                    calories = calcNutrient(altMeasure, nfCalories) ?: 0f,
                    servingDescription =
                        "${AppUtils.toReducedString(altMeasure.qty)} ${altMeasure.measure}",
                    measurementDescription = altMeasure.measure,
                    szId = i,
                    carbohydrate = calcNutrient(altMeasure, getNutrient(Nutrient.Carbs)) ?: 0f,
                    protein = calcNutrient(altMeasure, getNutrient(Nutrient.Protein)) ?: 0f,
                    fat = calcNutrient(altMeasure, getNutrient(Nutrient.Fat)) ?: 0f,
                    added_sugars = calcNutrient(altMeasure, getNutrient(Nutrient.AddedSugar)),
                    calcium = calcNutrient(altMeasure, getNutrient(Nutrient.Calcium)),
                    cholesterol = calcNutrient(altMeasure, getNutrient(Nutrient.Cholesterol)),
                    fiber = calcNutrient(altMeasure, getNutrient(Nutrient.Fiber)),
                    iron = calcNutrient(altMeasure, getNutrient(Nutrient.Iron)),
                    monounsaturated_fat =
                        calcNutrient(altMeasure, getNutrient(Nutrient.MonounsaturatedFat)),
                    polyunsaturated_fat =
                        calcNutrient(altMeasure, getNutrient(Nutrient.PolyunsaturatedFat)),
                    potassium = calcNutrient(altMeasure, getNutrient(Nutrient.Potassium)),
                    saturated_fat = calcNutrient(altMeasure, getNutrient(Nutrient.SaturatedFat)),
                    sodium = calcNutrient(altMeasure, getNutrient(Nutrient.Sodium)),
                    sugar = calcNutrient(altMeasure, getNutrient(Nutrient.Sugar)),
                    null,
                    vitamin_a = calcNutrient(altMeasure, getNutrient(Nutrient.VitaminA)),
                    vitamin_c = calcNutrient(altMeasure, getNutrient(Nutrient.VitaminC)),
                    vitamin_d = calcNutrient(altMeasure, getNutrient(Nutrient.VitaminD)),
                    caffeine = calcNutrient(altMeasure, getNutrient(Nutrient.Caffeine)),
                    metric_serving_unit = ServingEnum.GRAMS_SHORT.key,
                    metric_serving_amount = altMeasure.servingWeight,
                    number_of_units = altMeasure.qty
                )
            }.optimizeServings { it.number_of_units == servingQty && it.measurementDescription == servingUnit }
                ?.toMutableList()?.apply {
                // The base serving goes first because the Food below uses the first element as its
                // selected serving.
                optimizeWithBaseServing(nxFood)
            } ?: createBaseServing()

            // Default serving and selectedServingId both come from the first element of servings,
            // with a serving size of 1.
            Food(
                foodId = id,
                foodName = foodName,
                shownLocalizedFoodName = localizedFoodName,
                brandName = brandName,
                foodType = foodType,
                null,
                serving = servings.firstOrNull(),
                null,
                selectedServingId = servings.firstOrNull()?.servingId,
                servingSize = 1f,
                taxonomyNodeId = taxonomyNodeId,
                servings = Servings(servings)
            )
        }
    }

    // Scales a per-food nutrient value to the weight of the given measure.
    private fun NXFood.calcNutrient(altMeasure: AltMeasure, number: Float?): Float? {
        // Example: 20 of protein for a reference weight of 100 g, with a measure weighing 250 g,
        // gives 20 × 250 / 100 = 50. A null input nutrient stays null.
        return number?.times(
            altMeasure.servingWeight / servingWeightGrams
        )
    }

    // Keeps, for each measurement description, the base serving when listed, else the serving
    // with the most units.
    private fun List<Serving>?.optimizeServings(isBase: (Serving) -> Boolean): List<Serving>? {
        // Servings with the same measurement description collapse into one entry: the base one,
        // otherwise the one with the most units (null units count as 0). Groups keep first-seen
        // order, and a null list stays null.
        return this?.groupBy { it.measurementDescription }?.values?.mapNotNull { group ->
            group.find(isBase) ?: group.maxBy { it.number_of_units ?: 0f }
        }
    }

    // Moves the serving that matches the food's own serving unit and quantity to the front.
    private fun MutableList<Serving>.optimizeWithBaseServing(food: NXFood) {
        // Runs after optimizeServings, which already kept the base serving within its description
        // group, so at most one serving matches here.
        with(food) {
            val uniqueServingUnit = servingUnit
            val baseServing = find { serving ->
                serving.number_of_units == servingQty &&
                        serving.measurementDescription == uniqueServingUnit
            }
            // When nothing matches, the list order is left unchanged. Removing before inserting
            // keeps the base serving from appearing twice.
            if (baseServing != null) {
                remove(baseServing)
                add(0, baseServing)
            }
        }
    }

    /**
     * Builds a one-element list straight from the food's own serving fields, with no scaling, and
     * szId 0. Added sugars and vitamins A and C are left null here, while the NX path above
     * computes them.
     */
    private fun NXFood.createBaseServing(): MutableList<Serving> {
        return mutableListOf(
            Serving(
                calories = nfCalories,
                servingDescription = "${AppUtils.toReducedString(servingQty)} $servingUnit",
                measurementDescription = servingUnit.orEmpty(),
                szId = 0,
                carbohydrate = getNutrient(Nutrient.Carbs) ?: 0f,
                protein = getNutrient(Nutrient.Protein) ?: 0f,
                fat = getNutrient(Nutrient.Fat) ?: 0f,
                added_sugars = null,
                calcium = getNutrient(Nutrient.Calcium),
                cholesterol = getNutrient(Nutrient.Cholesterol),
                fiber = getNutrient(Nutrient.Fiber),
                iron = getNutrient(Nutrient.Iron),
                monounsaturated_fat = getNutrient(Nutrient.MonounsaturatedFat),
                polyunsaturated_fat = getNutrient(Nutrient.PolyunsaturatedFat),
                potassium = getNutrient(Nutrient.Potassium),
                saturated_fat = getNutrient(Nutrient.SaturatedFat),
                sodium = getNutrient(Nutrient.Sodium),
                sugar = getNutrient(Nutrient.Sugar),
                null,
                vitamin_a = null,
                vitamin_c = null,
                vitamin_d = getNutrient(Nutrient.VitaminD),
                caffeine = getNutrient(Nutrient.Caffeine),
                metric_serving_unit = ServingEnum.GRAMS_SHORT.key,
                metric_serving_amount = servingWeightGrams,
                number_of_units = servingQty
            )
        )
    }

    /**
     * Scales an ingredient-level nutrient to this measure's weight. Unlike calcNutrient, a missing
     * weight or nutrient yields 0, not null.
     */
    private fun AltMeasure.calcIngredientNutrient(
        foodieIngredient: FoodieIngredient,
        number: Float?
    ): Float {
        // Example: an ingredient of weight 200 with 300 calories and a measure weighing 50 gives
        // 300 × 50 / 200 = 75.
        return foodieIngredient.weight?.let { weight ->
            number?.times(servingWeight / weight.toFloat())
        } ?: 0f
    }

    /**
     * serving_unit does not affect servings. It only becomes the Food's foodLabel.
     */
    fun toFood(foodieIngredient: FoodieIngredient, serving_unit: String? = null): Food {
        // Each ingredient serving becomes a Serving indexed by its original position. The base
        // used for collapsing is the one whose gram amount equals the ingredient's weight, and the
        // survivors keep first-seen group order.
        val servings = foodieIngredient.servings?.mapIndexed { i, altMeasure ->
            Serving(
                szId = i,
                measurementDescription = altMeasure.measure,
                number_of_units = altMeasure.qty,
                servingDescription = "${AppUtils.toReducedString(altMeasure.qty)} ${altMeasure.measure}",
                metric_serving_amount = altMeasure.servingWeight,
                metric_serving_unit = ServingEnum.GRAMS_SHORT.key,
                calories = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.calories),
                carbohydrate = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.carbs),
                protein = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.protein),
                fat = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.fat),
                cholesterol = altMeasure.calcIngredientNutrient(
                    foodieIngredient, foodieIngredient.cholesterol
                ),
                fiber = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.fibers),
                potassium = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.potassium),
                saturated_fat = altMeasure.calcIngredientNutrient(
                    foodieIngredient, foodieIngredient.saturatedFat
                ),
                sodium = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.sodium),
                sugar = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.sugar),
                calcium = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.calcium),
                monounsaturated_fat = altMeasure.calcIngredientNutrient(
                    foodieIngredient, foodieIngredient.monounsaturatedFat
                ),
                polyunsaturated_fat = altMeasure.calcIngredientNutrient(
                    foodieIngredient, foodieIngredient.polyunsaturatedFat
                ),
                iron = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.iron),
                caffeine = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.caffeine),
                vitamin_d = altMeasure.calcIngredientNutrient(foodieIngredient, foodieIngredient.vitaminD)
            )
        }.optimizeServings { it.metric_serving_amount == foodieIngredient.weight }
        // The selected serving is picked by weight match only, and nothing moves it to the front.
        // When no serving matches, the Food has no selected serving or selectedServingId.
        val serving = servings?.firstOrNull { it.metric_serving_amount == foodieIngredient.weight }

        // Ingredient foods are always typed as Common. The localized name map is kept whole, and
        // the shown name is picked from it.
        return Food(
            foodId = foodieIngredient.id,
            foodName = foodieIngredient.name,
            foodType = FoodType.Common.key,
            shownLocalizedFoodName = foodieIngredient.localizedName?.let { it.getChosenLocalizedName() },
            localizedFoodNameMap = foodieIngredient.localizedName,
            foodLabel = serving_unit,
            servings = servings?.let { Servings(it) },
            serving = serving,
            selectedServingId = serving?.servingId,
            taxonomyNodeId = foodieIngredient.taxonomyNodeId,
            servingSize = 1f
        ).apply {
            // The selection flag is copied after construction, so it carries over to the mapped
            // Food.
            isSelected = foodieIngredient.isSelected
        }
    }
}
