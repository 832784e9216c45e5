/*
 * Lists report modes. get maps an ordinal back to a mode, for example 2 gives Edit, and any other
 * id gives Manual.
 */
package com.evvolor.app.presentation.nutrition.model.meal

enum class MealReportMode {
    Manual,
    Foodie,
    Edit,
    FoodieEdit;

    companion object {
        fun get(id: Int) =
            values().firstOrNull { it.ordinal == id } ?: Manual
    }
}
