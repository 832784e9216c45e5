/*
 * Turns a Meal's food items into MealItem rows and totals their calories. Foodie meals get one row
 * per food label, with summed gram amounts and calories. Other meals get one row per item that has
 * a display name.
 */
package com.evvolor.app.domain.nutrition.mapper

import com.evvolor.app.presentation.nutrition.adapter.domain.NutritionDayAdapter.MealItem
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal

object NutritionDomainMapper {

  /**
   * Pairs the dictionary key of the grams label with the formatted amount, which is null when
   * amount is null.
   */
  private fun getUIWeightLabelToValue(amount: Float?): Pair<String, String?> {
    return Pair(
      "General_amount_grams_label",
      amount?.let { AppUtils.formatNumber(it) }
    )
  }

  fun toUIMealItems(meal: Meal): List<MealItem> {
    return if (MealsUtils.isFoodie(meal)) {
      // Items with a null label form their own group, which mapNotNull drops; items lacking a
      // serving add 0 to amount and calories.
      meal.foodItems.groupBy { it.foodLabel }
        .mapNotNull { entry ->
          entry.key?.let {
            val amount: Float = entry.value.sumOf { item ->
              item.serving?.metric_serving_amount?.toDouble() ?: 0.0
            }.toFloat()
            // Each item's calories are truncated to Int before summing, e.g. 120.7 and 60.6 give
            // 120 + 60 = 180.
            val calories: Int = entry.value.sumOf { item ->
              item.serving?.calories?.toInt() ?: 0
            }.toInt()
            val weightLabelToValue = getUIWeightLabelToValue(amount)
            // Fills the grams label's placeholder with the formatted summed amount, e.g. items of
            // 100 and 50 give the label filled with 150.
            val value: String = weightLabelToValue.second
              ?.let { weightValue ->

              Dictionary.get(weightLabelToValue.first).replacePlaceHolder(weightValue)
            } ?: ""

            MealItem(entry.key!!, value, calories)
          }
        }
    } else {
      // Items with a null displayName produce no row.
      meal.foodItems.mapNotNull { item ->
        (item.displayName)?.let {
          val calories: Int = item.serving?.calories?.toInt() ?: 0
          MealItem(item.displayName!!, MealsUtils.getDisplayAmountAndUnit(item), calories)
        }
      }
    }
  }

  /**
   * A null list totals 0.
   */
  fun toTotalCalories(list: List<MealItem>?): Int {
    return list?.sumOf { it.calories } ?: 0
  }
}
