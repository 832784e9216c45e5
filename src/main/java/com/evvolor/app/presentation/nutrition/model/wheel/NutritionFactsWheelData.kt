/*
 * Bundles two mutable lists of nutrient entries with a single calorie total into one value object.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import androidx.compose.runtime.internal.StabilityInferred
import java.util.ArrayList

@StabilityInferred(parameters = 0)
data class NutritionFactsWheelData(
    val dynamicNutrients: ArrayList<NutrientValue>,
    val calories: Float,
    val nutrients: ArrayList<INutritionFact>
)
