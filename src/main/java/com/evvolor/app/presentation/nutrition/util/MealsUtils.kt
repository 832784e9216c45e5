/*
 * Converts nutrition search results into suggestion lists and Food models, and offers helpers that
 * group, filter, sum and label those foods for the meal screens. A food lookup goes through
 * parse(NXFoodItem), which takes the first returned food and builds one Serving per alternative
 * measure, scaling each nutrient with calcNutrient, or a single unscaled base serving when no
 * measures exist. Foodie meals go through init, which flags every item and ingredient selected and
 * builds its initial servings; toFoodGroups then flattens the ingredients into Foods grouped by
 * label. removeUnselectedItems, removeUnselectedFoodItems and mapSelectedFoods then work on the
 * isSelected flags, and the removal helpers change the lists passed to them.
 */
package com.evvolor.app.presentation.nutrition.util

import com.evvolor.app.data.nutrition.model.foodie.FoodieMeal
import com.evvolor.app.data.nutrition.model.foodie.FoodieResponse
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestion
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestionList
import com.evvolor.app.data.nutrition.model.meal.FoodSuggestions
import com.evvolor.app.data.nutrition.model.nutritionx.AltMeasure
import com.evvolor.app.data.nutrition.model.nutritionx.NXFood
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodItem
import com.evvolor.app.data.nutrition.model.nutritionx.NXFoodSuggestions
import com.evvolor.app.domain.nutrition.mapper.NutritionSearchMapper.toFood
import com.evvolor.app.presentation.nutrition.model.meal.FoodGroup
import com.evvolor.app.presentation.nutrition.model.meal.FoodType
import com.evvolor.app.presentation.nutrition.model.meal.ServingEnum
import com.evvolor.app.presentation.nutrition.model.wheel.Nutrient
import com.evvolor.app.util.AppUtils.formatNumber
import com.evvolor.app.util.AppUtils.toReducedString
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.Serving
import com.evvolor.mealslibrary.models.Servings

import kotlin.reflect.KProperty1

object MealsUtils {

    /**
     * Common results come first, then branded ones, in response order. Common entries have no item
     * id, so the food name serves as both id and name.
     */
    fun parse(suggestions: NXFoodSuggestions): FoodSuggestions = with(suggestions) {
        val list: MutableList<FoodSuggestion> = mutableListOf()
        common?.forEach {
            list.add(
                FoodSuggestion(
                    foodId = it.foodName,
                    foodName = it.foodName,
                )
            )
        }

        branded?.forEach {
            // A branded result without nixItemId is skipped, so the output can be shorter than the
            // input.
            it.nixItemId?.let { itemId ->
                list.add(
                    FoodSuggestion(
                        foodId = itemId,
                        foodName = it.foodName,
                        foodType = FoodType.Brand.key,
                        brandName = it.brandName,
                        isBranded = true,
                    )
                )
            }
        }

        return FoodSuggestions(FoodSuggestionList(list))
    }

    /**
     * Only the first food in the response is used, and an empty foods list gives null.
     */
    fun parse(item: NXFoodItem): Food? = item.foods.firstOrNull()?.let { parse(it) }

    /**
     * Each alternative measure becomes a serving whose szId is its index in the list. Calories,
     * carbs, protein and fat fall back to 0 when missing, while the other nutrients stay null.
     * Example: a food with 200 calories per 100 g and a measure weighing 30 g gives 200 × 30 / 100
     * = 60 calories. The first serving becomes the selected one, with servingSize 1.
     */
    private fun parse(food: NXFood): Food {
        val servings = if (food.altMeasures != null) {
            food.altMeasures.mapIndexed { i, measure ->
                Serving(
                    calories = calcNutrient(measure, food, food.nfCalories) ?: 0f,
                    servingDescription = measure.qty.toReducedString() + " " + measure.measure,
                    measurementDescription = measure.measure,
                    szId = i,
                    carbohydrate = calcNutrient(measure, food, food.nfTotalCarbohydrate) ?: 0f,
                    protein = calcNutrient(measure, food, food.nfProtein) ?: 0f,
                    fat = calcNutrient(measure, food, food.nfTotalFat) ?: 0f,
                    added_sugars = null,
                    calcium = calcNutrient(measure, food, food.getNutrient(Nutrient.Calcium)),
                    cholesterol = calcNutrient(measure, food, food.nfCholesterol),
                    fiber = calcNutrient(measure, food, food.nfDietaryFiber),
                    iron = calcNutrient(measure, food, food.getNutrient(Nutrient.Iron)),
                    monounsaturated_fat = calcNutrient(measure, food, food.getNutrient(Nutrient.MonounsaturatedFat)),
                    polyunsaturated_fat = calcNutrient(measure, food, food.getNutrient(Nutrient.PolyunsaturatedFat)),
                    potassium = calcNutrient(measure, food, food.nfPotassium),
                    saturated_fat = calcNutrient(measure, food, food.nfSaturatedFat),
                    sodium = calcNutrient(measure, food, food.nfSodium),
                    sugar = calcNutrient(measure, food, food.nfSugars),
                    trans_fat = null,
                    vitamin_a = null,
                    vitamin_c = null,
                    vitamin_d = calcNutrient(measure, food, food.getNutrient(Nutrient.VitaminD)),
                    caffeine = calcNutrient(measure, food, food.getNutrient(Nutrient.Caffeine)),
                    metric_serving_unit = "g",
                    metric_serving_amount = measure.servingWeight,
                    number_of_units = measure.qty
                )
            }
        } else createBaseServing(food)

        return Food(
            foodId = food.id,
            foodName = food.foodName,
            shownLocalizedFoodName = food.localizedFoodName,
            brandName = food.brandName,
            foodType = food.foodType,
            serving = servings.firstOrNull(),
            selectedServingId = servings.firstOrNull()?.servingId,
            servingSize = 1f,
            taxonomyNodeId = food.taxonomyNodeId,
            servings = Servings(servings),
        )
    }

    // Scales a nutrient value of the food's base serving to the weight of the given measure
    private fun calcNutrient(measure: AltMeasure, food: NXFood, nutrient: Float?) =
        nutrient?.times(measure.servingWeight / food.servingWeightGrams)

    /**
     * The base serving is not scaled, and calories is copied as is. Its metric unit and amount are
     * the food's own serving unit and quantity, not grams.
     */
    private fun createBaseServing(food: NXFood) = listOf(
        Serving(
            calories = food.nfCalories,
            servingDescription = food.servingQty.toReducedString() + " " + food.servingUnit,
            measurementDescription = food.servingQty.toReducedString() + " " + food.servingUnit,
            szId = 0,
            carbohydrate = food.nfTotalCarbohydrate ?: 0f,
            protein = food.nfProtein ?: 0f,
            fat = food.nfTotalFat ?: 0f,
            added_sugars = null,
            calcium = food.getNutrient(Nutrient.Calcium),
            cholesterol = food.nfCholesterol,
            fiber = food.nfDietaryFiber,
            iron = food.getNutrient(Nutrient.Iron),
            monounsaturated_fat = food.getNutrient(Nutrient.MonounsaturatedFat),
            polyunsaturated_fat = food.getNutrient(Nutrient.PolyunsaturatedFat),
            potassium = food.nfPotassium,
            saturated_fat = food.nfSaturatedFat,
            sodium = food.nfSodium,
            sugar = food.nfSugars,
            trans_fat = null,
            vitamin_a = null,
            vitamin_c = null,
            vitamin_d = food.getNutrient(Nutrient.VitaminD),
            caffeine = food.getNutrient(Nutrient.Caffeine),
            metric_serving_unit = food.servingUnit,
            metric_serving_amount = food.servingQty,
            number_of_units = food.servingQty,
        )
    )

    /**
     * Finds the first full-nutrient entry whose attrId matches, and returns null when the food
     * lacks it.
     */
    fun NXFood.getNutrient(nutrient: Nutrient): Float? =
        fullNutrients.firstOrNull { it.attrId == nutrient.attrId }?.value

    /**
     * With labels A, null, A, B the result is group A with two foods and group B with one. The
     * unlabeled food is dropped because a label exists elsewhere. Group order follows the first
     * appearance of each label.
     */
    fun List<Food>.toFoodGroups(): ArrayList<FoodGroup> {
        // Foods without any label are kept together in a single unnamed group
        if (all { it.foodLabel == null }) {
            // The group holds the receiver list itself, not a copy.
            return arrayListOf(FoodGroup(itemName = null, items = this))
        }

        return ArrayList(
            this
                .groupBy { it.foodLabel }
                .mapNotNull { (label, items) ->
                    label?.let {
                        FoodGroup(itemName = label, items = ArrayList(items)).apply {
                            // A group counts as selected when any of its foods is selected.
                            isSelected = items.any { it.isSelected }
                        }
                    }
                }
        )
    }

    /**
     * A null name becomes an empty string. Branded status here compares foodType with the literal
     * "Brand".
     */
    fun Food.toFoodSuggestion() = FoodSuggestion(
        foodId = foodId,
        foodName = foodName ?: "",
        isBranded = foodType == "Brand",
    )

    /**
     * Sums over each food's serving, skipping foods with none. A null nutrient counts as 0.
     */
    fun FoodGroup.sumOfNutrient(nutrientSelector: (Serving) -> Double?) =
        items.mapNotNull { it.serving }.sumOfNutrient(nutrientSelector)

    /**
     * Same summing as the list version but reads the nutrient through a property reference. Values
     * add up as Double and the total is converted to Float.
     */
    fun sumOfNutrient(foods: List<Food>, nutrientSelector: KProperty1<Serving, Float?>) =
        foods.mapNotNull { it.serving }.sumOf { nutrientSelector.get(it)?.toDouble() ?: 0.0 }.toFloat()

    fun List<Serving>.sumOfNutrient(nutrientSelector: (Serving) -> Double?) =
        sumOf { nutrientSelector(it) ?: 0.0 }.toFloat()

    // Remove unselected items from each list
    fun removeUnselectedItems(groups: MutableList<FoodGroup>) = groups.apply {
        // An explicit iterator lets groups be removed during the loop without a concurrent
        // modification error.
        val it = iterator()
        while (it.hasNext()) {
            val foodList = it.next()

            (foodList.items as MutableList<Food>).apply {
                // Items are pruned in place, so any other holder of this list sees the removal.
                removeAll { item -> !item.isSelected }
            }

            // A group flagged unselected is dropped even if some of its foods are still selected.
            if (!foodList.isSelected || foodList.items.isEmpty()) {
                it.remove()
            }
        }
    }

    /**
     * Filters in place and returns the same list it was given.
     */
    fun removeUnselectedFoodItems(foods: MutableList<Food>) = foods.apply {
        val it = iterator()
        while (it.hasNext()) {
            val item = it.next()

            if (!item.isSelected)
                it.remove()
        }
    }

    /**
     * Ignores the groups' own flags and looks only at foods. An empty group list counts as all
     * unselected.
     */
    fun isAllUnselected(groups: ArrayList<FoodGroup>) = groups.none { it.items.any { item -> item.isSelected } }

    /**
     * Ingredients of every item are flattened in order, and each is passed along with its item's
     * name.
     */
    private fun FoodieMeal.toFoodsList() = data.flatMap { foodieItem ->
        foodieItem.ingredients.map { toFood(it, foodieItem.itemName) }
    }.toMutableList()

    /**
     * Every item and ingredient starts out selected, so a fresh meal shows everything chosen.
     */
    fun init(response: FoodieResponse) = response.meal.data.forEach { foodieItem ->
        foodieItem.isSelected = true
        foodieItem.ingredients.forEach { ingredient ->
            ingredient.isSelected = true
            ingredient.createInitialServings()
        }
    }

    /**
     * Builds the ingredient Foods and groups them by label in one step.
     */
    fun toFoodGroups(meal: FoodieMeal) = meal.toFoodsList().toFoodGroups()

    /**
     * Keeps group and item order and ignores each group's own isSelected flag.
     */
    fun mapSelectedFoods(groups: List<FoodGroup>) = groups.flatMap { group ->
        group.items.mapNotNull {
            it.takeIf { food -> food.isSelected }
        }
    }.toMutableList()

    fun isBranded(food: Food) = food.foodType == FoodType.Brand.key

    fun isBranded(suggestion: FoodSuggestion) = suggestion.foodType == FoodType.Brand.key

    /**
     * A grams serving shows the localized grams label filled with the metric amount, using "0"
     * when the amount is missing. Any other serving shows units followed by the measurement
     * description. A food with no chosen serving yields an empty string.
     */
    fun getDisplayAmountAndUnit(food: Food) = food.chosenServing?.let { serving ->
        if (serving.measurementDescription == ServingEnum.GRAMS.key) {
            Dictionary.get("General_amount_grams_label").replacePlaceHolder(
                serving.metric_serving_amount?.formatNumber() ?: "0"
            )
        } else {
            serving.number_of_units?.toReducedString() + " " + serving.measurementDescription
        }
    }.orEmpty()

    fun fillNullFields(meal: Meal) = meal.foodItems.forEach { it.fillNullFields() }

    /**
     * A meal counts as Foodie when at least one food carries a non-empty label.
     */
    fun isFoodie(meal: Meal): Boolean = meal.foodItems.any { !it.foodLabel.isNullOrEmpty() }

    private fun Food.fillNullFields() {
        // The serving is replaced with a fresh one in which every null nutrient and amount becomes
        // 0 and descriptions become empty, while the metric unit may stay null. A food with no
        // serving gets an all-zero one with id 0.
        serving = Serving(
            calories = serving?.calories ?: 0f,
            servingDescription = serving?.servingDescription.orEmpty(),
            measurementDescription = serving?.measurementDescription.orEmpty(),
            szId = serving?.servingId ?: 0,
            carbohydrate = serving?.carbohydrate ?: 0f,
            protein = serving?.protein ?: 0f,
            fat = serving?.fat ?: 0f,
            added_sugars = serving?.added_sugars ?: 0f,
            calcium = serving?.calcium ?: 0f,
            cholesterol = serving?.cholesterol ?: 0f,
            fiber = serving?.fiber ?: 0f,
            iron = serving?.iron ?: 0f,
            monounsaturated_fat = serving?.monounsaturated_fat ?: 0f,
            polyunsaturated_fat = serving?.polyunsaturated_fat ?: 0f,
            potassium = serving?.potassium ?: 0f,
            saturated_fat = serving?.saturated_fat ?: 0f,
            sodium = serving?.sodium ?: 0f,
            sugar = serving?.sugar ?: 0f,
            trans_fat = serving?.trans_fat ?: 0f,
            vitamin_a = serving?.vitamin_a ?: 0f,
            vitamin_c = serving?.vitamin_c ?: 0f,
            vitamin_d = serving?.vitamin_d ?: 0f,
            caffeine = serving?.caffeine ?: 0f,
            metric_serving_unit = serving?.metric_serving_unit,
            metric_serving_amount = serving?.metric_serving_amount ?: 0f,
            number_of_units = serving?.number_of_units ?: 0f
        )
    }

}
