/*
 * Defines meal statuses and meal types. Each type carries dictionary keys and icon resources.
 * Extensions map a stored meal to its type, and map a type to the keys of its logged, deleted and
 * updated messages.
 */
package com.evvolor.app.presentation.nutrition.model.meal

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.mealslibrary.models.Meal
import java.util.Calendar

class MealEnum {

    enum class Status {
        None,
        Taken,
        Skipped,
        Missed,
        Undefined
    }

    /**
     * Ordinal order matters because getMealType indexes values() by the meal's stored type, so
     * reordering these constants changes the type that saved meals get.
     */
    enum class Type(
        private val textKey: String,
        private val textAlmostMealKey: String,
        val iconRes: Int,
        val currentMealIcon: Int
    ) {
        Breakfast(
            "Breakfast_name",
            "Breakfast_meal_text",
            R.drawable.ic_breakfast_color,
            R.drawable.ic_breakfast_grey
        ),
        Lunch("Lunch_name", "Lunch_meal_text", R.drawable.ic_lunch_color, R.drawable.ic_lunch_grey),
        Dinner("Dinner_name", "Dinner_meal_text", R.drawable.ic_dinner_color, R.drawable.ic_dinner_grey),
        Snack("Snack_name", "", R.drawable.ic_snack_color, R.drawable.ic_snack_color),
        /**
         * General, Drink and Other reuse the drink name key and the drink icons.
         */
        General("Drink_name", "", R.drawable.ic_drink_color, R.drawable.ic_drink_color),
        Drink("Drink_name", "", R.drawable.ic_drink_color, R.drawable.ic_drink_color),
        Other("Drink_name", "", R.drawable.ic_drink_color, R.drawable.ic_drink_color);

        /**
         * Looked up in Dictionary on every read, so the text follows the currently loaded
         * dictionary.
         */
        val text: String
            get() = Dictionary.get(textKey)

        val textAlmostMeal: String
            get() = Dictionary.get(textAlmostMealKey)

        companion object {
            fun getCurrentMealType(): Type {
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                // All 24 hours are split across three meals: 10 gives Breakfast, 16 gives Lunch,
                // and 23 or 3 gives Dinner.
                return when {
                    (hour in 5..10) -> Breakfast
                    (hour in 11..16) -> Lunch
                    (hour in 17..23 || hour in 0..4) -> Dinner
                    else -> Other
                }
            }
        }
    }
}

/**
 * Type 0 is Breakfast, 3 is Snack and 6 is Other. A value outside 0..6 throws an index exception.
 */
fun Meal.getMealType(): MealEnum.Type = MealEnum.Type.values()[this.type]

fun MealEnum.Type.getSuccessKey(): String = when (this) {
        // General and Other share the general message, and the other two key functions group them
        // the same way.
        MealEnum.Type.General,MealEnum.Type.Other -> "General_meal_logged_message"
        MealEnum.Type.Drink -> "Drink_logged_message"
        MealEnum.Type.Breakfast -> "Breakfast_logged_message"
        MealEnum.Type.Lunch -> "Lunch_logged_message"
        MealEnum.Type.Dinner -> "Dinner_logged_message"
        MealEnum.Type.Snack -> "Snack_logged_message"
    }

fun MealEnum.Type.getDeleteKey(): String = when (this) {
        MealEnum.Type.General,MealEnum.Type.Other -> "General_meal_deleted_message"
        MealEnum.Type.Drink -> "Drink_deleted_message"
        MealEnum.Type.Breakfast -> "Breakfast_deleted_message"
        MealEnum.Type.Lunch -> "Lunch_deleted_message"
        MealEnum.Type.Dinner -> "Dinner_deleted_message"
        MealEnum.Type.Snack -> "Snack_deleted_message"
    }

fun MealEnum.Type.getUpdateKey(): String = when (this) {
        MealEnum.Type.General,MealEnum.Type.Other -> "General_meal_updated_message"
        MealEnum.Type.Drink -> "Drink_updated_message"
        MealEnum.Type.Breakfast -> "Breakfast_updated_message"
        MealEnum.Type.Lunch -> "Lunch_updated_message"
        MealEnum.Type.Dinner -> "Dinner_updated_message"
        MealEnum.Type.Snack -> "Snack_updated_message"
    }
