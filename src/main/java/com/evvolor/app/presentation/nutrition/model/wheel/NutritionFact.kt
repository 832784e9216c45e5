/*
 * Builds the fixed set of nutrition fact rows, every amount starting at 0f. Parent rows take an
 * optional separator flag, child rows never set one, and each call makes new NutrientValue
 * objects, so changing one returned list leaves the others untouched.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

/**
 * Fifteen entries in display order: child rows come right after Fat and Carbs, and separator is
 * true only for Cholesterol, Sodium, Carbs, Protein and VitaminD.
 */
fun buildNutrientFactsList(): ArrayList<INutritionFact> =
    arrayListOf(
        initParentNutrient(Nutrient.Fat),
        initChildNutrient(Nutrient.SaturatedFat),
        initChildNutrient(Nutrient.PolyunsaturatedFat),
        initChildNutrient(Nutrient.MonounsaturatedFat),
        initParentNutrient(Nutrient.Cholesterol, separator = true),
        initParentNutrient(Nutrient.Sodium, separator = true),
        initParentNutrient(Nutrient.Carbs, separator = true),
        initChildNutrient(Nutrient.Fiber),
        initChildNutrient(Nutrient.Sugar),
        initParentNutrient(Nutrient.Protein, separator = true),
        initParentNutrient(Nutrient.VitaminD, separator = true),
        initParentNutrient(Nutrient.Calcium),
        initParentNutrient(Nutrient.Iron),
        initParentNutrient(Nutrient.Potassium),
        initParentNutrient(Nutrient.Caffeine),
    )

private fun initParentNutrient(nutrient: Nutrient, separator: Boolean = false): NutritionFactParent {
    return NutritionFactParent(
        nutrientValue = NutrientValue(nutrient, 0f),
        separator = separator
    )
}

private fun initChildNutrient(nutrient: Nutrient): NutritionFactChild {
    return NutritionFactChild(
        nutrientValue = NutrientValue(nutrient, 0f),
        separator = false
    )
}
