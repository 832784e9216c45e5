package com.evvolor.mealslibrary.models.menu

import androidx.room.ColumnInfo
import androidx.room.Entity

import com.google.gson.annotations.SerializedName

/**
 * This class represents a row of the meal_menu table.
 */
@Entity(tableName = "meal_menu", primaryKeys = ["meal_type","size","healthiness","dish","localization_id"])
data class MealMenu(
        @SerializedName("meal_type_id") @ColumnInfo(name = "meal_type") val mealType : Int,
        @SerializedName("size_id") @ColumnInfo(name = "size") val size : Int,
        @SerializedName("healthiness_id") @ColumnInfo(name = "healthiness") var healthiness : Int,
        @SerializedName("dish_type_id") @ColumnInfo(name = "dish") val dish : Int,
        @SerializedName("item_id") @ColumnInfo(name = "localization_id") val localizationId : Int) {
}
