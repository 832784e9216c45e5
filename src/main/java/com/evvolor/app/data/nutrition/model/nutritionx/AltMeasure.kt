/*
 * Holds one alternative serving measure for a food, read from JSON by Gson, plus nutrient values
 * that live on the object and are filled in after it is built.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

class AltMeasure(

    @SerializedName("serving_weight")
    val servingWeight: Float,
    @SerializedName("measure")
    val measure: String,
    @SerializedName("qty")
    val qty: Float

) {

    /**
     * These nutrient fields are outside the JSON mapping; each starts at 0F until other code
     * assigns it.
     */
    var calories: Float? = 0F
    var carbs: Float? = 0F
    var sugar: Float? = 0F
    var fibers: Float? = 0F
    var protein: Float? = 0F
    var fat: Float? = 0F
    var cholesterol: Float? = 0F
    var sodium: Float? = 0F
    var saturatedFat: Float? = 0F
    var potassium: Float? = 0F
    var calcium: Float? = 0F
    var monounsaturatedFat: Float? = 0F
    var polyunsaturatedFat: Float? = 0F
    var iron: Float? = 0F
    var caffeine: Float? = 0F
    var vitaminD: Float? = 0F
}
