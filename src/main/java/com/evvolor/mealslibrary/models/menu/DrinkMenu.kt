/*
 * Room row of drink_menu holding one id, which Gson reads from "item_id" and Room stores as the
 * "localization_id" key.
 */
package com.evvolor.mealslibrary.models.menu

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "drink_menu")
data class DrinkMenu(
        @PrimaryKey @SerializedName("item_id") @ColumnInfo(name = "localization_id") val localizationId : Int) {
}
