/*
 * Gson model for the tag data attached to a food record.
 */
package com.evvolor.app.data.nutrition.model.nutritionx

import com.google.gson.annotations.SerializedName

/**
 * Every field is private, so no outside code can read them; they only take part in the generated
 * equals, hashCode, copy and toString.
 */
data class FoodTags(

    @SerializedName("item")
    private val item: String?,

    @SerializedName("measure")
    private val measure: String?,

    @SerializedName("quantity")
    private val quantity: String?,

    @SerializedName("food_group")
    private val foodGroup: Int?,

    @SerializedName("tag_id")
    private val tagId: Int?
)
