/*
 * Row type for a nutrient listed under another, separator defaulting to false.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

class NutritionFactChild(
    override val nutrientValue: NutrientValue,
    override val separator: Boolean = false
): INutritionFact
