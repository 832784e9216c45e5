/*
 * Shared shape of fact rows: a nutrient value plus a separator flag.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

interface INutritionFact {
    val nutrientValue: NutrientValue
    val separator: Boolean
}
