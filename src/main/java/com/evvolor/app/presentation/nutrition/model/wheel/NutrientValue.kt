/*
 * Pairs a nutrient with a mutable amount that data-class equality compares.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

data class NutrientValue(val nutrient: Nutrient, var value: Float) {
    companion object
}
