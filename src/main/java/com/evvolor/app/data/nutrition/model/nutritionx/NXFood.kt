/*
 * Models one food record parsed from JSON by Gson, with each field bound to its serialized key.
 * Public fields expose the names, serving size, nutrient values, full nutrient list, alternate
 * measures and taxonomy id. Private fields cannot be read outside the class and affect only data
 * class equality, apart from the item and database numbers. Those two numbers feed the derived id
 * and foodType.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName
import com.evvolor.app.presentation.nutrition.model.meal.FoodType

/**
 * servingWeightGrams, nfCalories, fullNutrients and tags are non-nullable, while most other
 * nutrient values may be null.
 */
data class NXFood(

    @SerializedName("food_name")
    val foodName: String,

    @SerializedName("localized_food_name")
    val localizedFoodName: String?,

    @SerializedName("brand_name")
    val brandName: String?,

    @SerializedName("serving_qty")
    val servingQty: Float?,

    @SerializedName("serving_unit")
    val servingUnit: String?,

    @SerializedName("serving_weight_grams")
    val servingWeightGrams: Float,

    @SerializedName("nf_calories")
    val nfCalories: Float,

    @SerializedName("nf_total_fat")
    val nfTotalFat: Float?,

    @SerializedName("nf_saturated_fat")
    val nfSaturatedFat: Float?,

    @SerializedName("nf_cholesterol")
    val nfCholesterol: Float?,

    @SerializedName("nf_sodium")
    val nfSodium: Float?,

    @SerializedName("nf_total_carbohydrate")
    val nfTotalCarbohydrate: Float?,

    @SerializedName("nf_dietary_fiber")
    val nfDietaryFiber: Float?,

    @SerializedName("nf_sugars")
    val nfSugars: Float?,

    @SerializedName("nf_protein")
    val nfProtein: Float?,

    @SerializedName("nf_potassium")
    val nfPotassium: Float?,

    @SerializedName("nf_p")
    private val nfP: Float?,

    @SerializedName("full_nutrients")
    val fullNutrients: List<Nutrient>,

    @SerializedName("nix_brand_name")
    private val nixBrandName: String?,

    @SerializedName("nix_brand_id")
    private val nixBrandId: String?,

    @SerializedName("nix_item_name")
    private val nixItemName: String?,

    @SerializedName("nix_item_id")
    private val nixItemId: String?,

    @SerializedName("upc")
    private val upc: String?,

    @SerializedName("consumed_at")
    private val consumedAt: String?,

    @SerializedName("metadata")
    private val metadata: FoodMetadata?,

    @SerializedName("source")
    private val source: Int?,

    @SerializedName("ndb_no")
    private val ndbNo: Int?,

    @SerializedName("tags")
    private val tags: FoodTags,

    @SerializedName("alt_measures")
    val altMeasures: List<AltMeasure>?,

    @SerializedName("meal_type")
    private val mealType: Int?,

    @SerializedName("tag_id")
    private val tagId: Int?,

    @SerializedName("taxonomy_node_id")
    val taxonomyNodeId: String?
) {

    // Prefers the branded item id and otherwise falls back to ndbNo as text. A record with
    // nixItemId "abc" gets "abc", and one with only ndbNo 1234 gets "1234".
    val id: String
        get() = nixItemId ?: ndbNo.toString()

    // Makes the same null check on nixItemId as id, so a food whose id comes from nixItemId is
    // always Brand and any other is Common.
    val foodType: String
        get() = if (nixItemId != null) FoodType.Brand.key else FoodType.Common.key
}
