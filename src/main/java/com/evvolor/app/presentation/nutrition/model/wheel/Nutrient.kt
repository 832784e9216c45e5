/*
 * Each entry ties a nutrient to its attribute id, value unit, Serving property and two dictionary
 * keys, one for the wheel title and one for the list title. servingProperty gives back the stored
 * property typed as Serving to Float?, so callers can get and set a serving's amount of that
 * nutrient.
 */
package com.evvolor.app.presentation.nutrition.model.wheel

import com.evvolor.app.util.bottomSheet.weight.WeightUnit
import com.evvolor.mealslibrary.models.Serving
import kotlin.reflect.KMutableProperty1

/**
 * The nutrients of the nutrition wheel: attrId is the food library's full_nutrients attr_id, unit
 * the unit its values come in, and gramToCalorieRatio the calories in one gram, where known.
 */
enum class Nutrient(
    val attrId: Int,
    val unit: WeightUnit,
    private val property: KMutableProperty1<*, *>,
    val titleKey: String,
    val listTitleKey: String,
    val gramToCalorieRatio: Int? = null
) {
    /**
     * Only Fat (9), Carbs (4) and Protein (4) carry a calorie ratio, so 10 g of fat gives 10 × 9 =
     * 90 calories. Every other entry keeps null. Declaration order is the order of entries and
     * values(), so moving an entry changes the order of anything iterated over them.
     */
    Fat(204, WeightUnit.GRAMS, FatProperty, "Fat_label", "Nutrition_facts_fat_label", 9),
    SaturatedFat(606, WeightUnit.GRAMS, SaturatedFatProperty, "Saturated_fat_label", "Nutrition_facts_saturated_fat_label"),
    PolyunsaturatedFat(646, WeightUnit.GRAMS, PolyunsaturatedFatProperty, "Polyunsaturated_fat_label", "Nutrition_facts_polyunsaturated_fat_label"),
    MonounsaturatedFat(645, WeightUnit.GRAMS, MonounsaturatedFatProperty, "Monounsaturated_fat_label", "Nutrition_facts_monounsaturated_fat_label"),
    Cholesterol(601, WeightUnit.MILLIGRAMS, CholesterolProperty, "Cholesterol_label", "Nutrition_facts_cholesterol_label"),
    Sodium(307, WeightUnit.MILLIGRAMS, SodiumProperty, "Sodium_label", "Nutrition_facts_sodium_label"),
    Carbs(205, WeightUnit.GRAMS, CarbohydrateProperty, "Carb_label", "Nutrition_facts_carbs_label", 4),
    Fiber(291, WeightUnit.GRAMS, FiberProperty, "Fiber_label", "Nutrition_facts_fiber_label"),
    Sugar(269, WeightUnit.GRAMS, SugarProperty, "Sugar_label", "Nutrition_facts_sugar_label"),
    AddedSugar(539, WeightUnit.GRAMS, AddedSugarsProperty, "Added_sugar_label", "Nutrition_facts_added_sugar_label"),
    Protein(203, WeightUnit.GRAMS, ProteinProperty, "Protein_label", "Nutrition_facts_protein_label", 4),
    /**
     * Vitamins A and D are in micrograms, while vitamin C and the minerals are in milligrams. The
     * unit travels with each entry, so callers must read it rather than assume grams.
     */
    VitaminA(320, WeightUnit.MICROGRAMS, VitaminAProperty, "Vitamin_a_label", "Nutrition_facts_vitamin_a_label"),
    VitaminC(401, WeightUnit.MILLIGRAMS, VitaminCProperty, "Vitamin_c_label", "Nutrition_facts_vitamin_c_label"),
    VitaminD(328, WeightUnit.MICROGRAMS, VitaminDProperty, "Vitamin_d_label", "Nutrition_facts_vitamin_d_label"),
    Calcium(301, WeightUnit.MILLIGRAMS, CalciumProperty, "Calcium_label", "Nutrition_facts_calcium_label"),
    Iron(303, WeightUnit.MILLIGRAMS, IronProperty, "Iron_label", "Nutrition_facts_iron_label"),
    Potassium(306, WeightUnit.MILLIGRAMS, PotassiumProperty, "Potassium_label", "Nutrition_facts_potassium_label"),
    Caffeine(262, WeightUnit.MILLIGRAMS, CaffeineProperty, "Caffeine_label", "Nutrition_facts_caffeine_label");

    /**
     * Each access casts the stored property again to the Serving receiver and Float? value type,
     * for example Protein.servingProperty.get(serving).
     */
    @Suppress("UNCHECKED_CAST")
    val servingProperty: KMutableProperty1<Serving, Float?>
        get() = property as KMutableProperty1<Serving, Float?>
}
