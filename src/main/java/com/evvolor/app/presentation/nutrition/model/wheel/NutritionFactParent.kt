/*
 * Row type for a top-level nutrient; callers must pass the separator flag.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

class NutritionFactParent(
    override val nutrientValue: NutrientValue,
    override val separator: Boolean
): INutritionFact
