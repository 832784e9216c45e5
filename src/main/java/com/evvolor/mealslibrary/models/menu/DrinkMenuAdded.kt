package com.evvolor.mealslibrary.models.menu

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * This class represents a drink entity.
 * Notice that the id and serverId are declared outside the constructor,
 * so they are left out of equals, hashCode, copy and toString.
 */
@Entity(tableName = "drink_menu_added")

data class DrinkMenuAdded(
        @SerializedName("name") @ColumnInfo(name = "name") val name: String) {
    /**
     * With autoGenerate, a zero id is treated as unset, so Room assigns the key on insert.
     */
    @PrimaryKey(autoGenerate = true) @SerializedName("_id") @ColumnInfo(name = "_id") var id : Int = 0
    /**
     * Stays -1 when the JSON has no item_id.
     */
    @SerializedName("item_id") @ColumnInfo(name = "server_id") var serverId: Int = -1
}
