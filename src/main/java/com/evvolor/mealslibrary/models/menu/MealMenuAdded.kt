/*
 * Room row of meal_menu_added that Gson builds from JSON, holding a user-added meal's four
 * category ids and its name; only these constructor values count in equals and hashCode.
 */
package com.evvolor.mealslibrary.models.menu

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * This class is similar to DrinkMenuAdded.
 * Like before, the id is declared after the constructor.
 */
@Entity(tableName = "meal_menu_added")
data class MealMenuAdded (

        @SerializedName("meal_type_id") @ColumnInfo(name = "meal_type") val mealType : Int,
        @SerializedName("size_id") @ColumnInfo(name = "size")val size : Int,
        @SerializedName("healthiness_id") @ColumnInfo(name = "healthiness") var healthiness : Int,
        @SerializedName("dish_type_id") @ColumnInfo(name = "dish") val dish : Int,
        @SerializedName("name") @ColumnInfo(name ="name") val name : String
){
        /**
         * Room generates this key on insert because it is left at 0.
         */
        @PrimaryKey(autoGenerate = true) @SerializedName("_id") @ColumnInfo(name = "_id") var id : Int = 0
        /**
         * Server-side id read from "item_id" and kept in server_id, apart from the local key _id.
         */
        @SerializedName("item_id") @ColumnInfo(name = "server_id") var serverId: Int = -1

}
