/*
 * Describes one ingredient parsed by Gson, with per-nutrient values that may each be null and a
 * list of alternative measures. Three unannotated properties hold selection state that the app
 * changes after parsing. createInitialServings turns the ingredient's own weight and nutrients
 * into a grams measure, puts it first in the measure list and points the selection at it.
 */
package com.evvolor.app.data.nutrition.model.foodie

import com.google.gson.annotations.SerializedName
import com.evvolor.app.data.nutrition.model.nutritionx.AltMeasure
import com.evvolor.app.presentation.nutrition.model.meal.ServingEnum

data class FoodieIngredient(
    @SerializedName("ndb_no")
    val id: String,

    @SerializedName("name")
    val name: String?,

    @SerializedName("localizedName")
    val localizedName: Map<String, String>?,

    @SerializedName("weight")
    val weight: Float?,

    @SerializedName("calories")
    val calories: Float?,

    @SerializedName("carbs")
    val carbs: Float?,

    @SerializedName("sugar")
    val sugar: Float?,

    @SerializedName("fibers")
    val fibers: Float?,

    @SerializedName("protein")
    val protein: Float?,

    @SerializedName("fat")
    val fat: Float?,

    @SerializedName("cholesterol")
    val cholesterol: Float?,

    @SerializedName("sodium_na")
    val sodium: Float?,

    @SerializedName("saturated_fat")
    val saturatedFat: Float?,

    @SerializedName("potassium")
    val potassium: Float?,

    @SerializedName("calcium_ca")
    val calcium: Float?,

    @SerializedName("fatty_acids_total_monounsaturated")
    val monounsaturatedFat: Float?,

    @SerializedName("fatty_acids_total_polyunsaturated")
    val polyunsaturatedFat: Float?,

    @SerializedName("iron_fe")
    val iron: Float?,

    @SerializedName("taxonomy_node_id")
    val taxonomyNodeId: String?,

    @SerializedName("caffeine")
    val caffeine: Float?,

    @SerializedName("vitamin_d")
    val vitaminD: Float?,

    @SerializedName("alt_measures")
    val servings: ArrayList<AltMeasure>?,

    //VARIABLES FOR APP USE
    var isSelected: Boolean,
    var selectedMeasure: String?,
    var quantity: Float?
){
    /**
     * Each call inserts another grams entry at index 0, so calling it more than once leaves
     * duplicates in servings.
     */
    fun createInitialServings() {

        // Weight is passed as both numeric arguments, with a null weight becoming 0f. For example,
        // a weight of 150 gives a grams measure of 150 and 150.
        val defaultServing = AltMeasure(
            this.weight ?: 0f,
            ServingEnum.GRAMS.key,
            this.weight ?: 0f,
        )
        // Nutrients are copied as they are, nulls included, so the grams entry shows the same
        // totals as the ingredient itself.
        defaultServing.calories = this.calories
        defaultServing.carbs = this.carbs
        defaultServing.sugar = this.sugar
        defaultServing.fibers = this.fibers
        defaultServing.protein = this.protein
        defaultServing.fat = this.fat
        defaultServing.cholesterol = this.cholesterol
        defaultServing.sodium = this.sodium
        defaultServing.saturatedFat = this.saturatedFat
        defaultServing.potassium = this.potassium
        defaultServing.calcium = this.calcium
        defaultServing.monounsaturatedFat = this.monounsaturatedFat
        defaultServing.polyunsaturatedFat = this.polyunsaturatedFat
        defaultServing.iron = this.iron
        defaultServing.caffeine = this.caffeine
        defaultServing.vitaminD = this.vitaminD

        // When servings is null, nothing is inserted, but quantity and selectedMeasure below are
        // still set.
        this.servings?.add(0, defaultServing)
        // Quantity takes the raw weight, so it stays null when weight is null, even though the
        // measure used 0f.
        this.quantity = this.weight
        this.selectedMeasure = ServingEnum.GRAMS.key
    }
}
