/*
 * Holds two lookup tables from meal goal icon keys to drawable resources, one of selector
 * drawables and one of plain drawables. They live in a companion object so the MealGoal extensions
 * can look up an icon without an instance. Both tables use the same six keys.
 */
package com.evvolor.app.presentation.nutrition.util

import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R

@StabilityInferred(parameters = 0)
class MealGoalExt {
    companion object {
        /**
         * A key missing from this map, or a null icon, falls back to the fruits-and-vegetables
         * selector in getIcon.
         */
        val icons: Map<String, Int> = hashMapOf(
            "Meals_vegetables" to R.drawable.ic_vegetables_selector,
            "Meals_beans_legumes" to R.drawable.ic_legumes_selector,
            "Meals_beans_legumes_fruit_vegetables" to R.drawable.ic_fruits_vegetables_selector,
            "Meals_avocado_fish" to R.drawable.ic_fish_avocado_selector,
            "Meals_fruit" to R.drawable.ic_watermelon_banana_selector,
            "Meals_variety" to R.drawable.ic_meals_variety_selector
        )

        /**
         * Five entries reuse the base name of their selector counterpart; the variety entry uses
         * an _enabled drawable. The fallback in enabledIcon is the selector, not an entry of this
         * map.
         */
        val iconsEnabled: Map<String, Int> = hashMapOf(
            "Meals_vegetables" to R.drawable.ic_vegetables,
            "Meals_beans_legumes" to R.drawable.ic_legumes,
            "Meals_beans_legumes_fruit_vegetables" to R.drawable.ic_fruits_vegetables,
            "Meals_avocado_fish" to R.drawable.ic_fish_avocado,
            "Meals_fruit" to R.drawable.ic_watermelon_banana,
            "Meals_variety" to R.drawable.ic_meals_variety_enabled
        )
    }
}
