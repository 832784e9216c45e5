package com.evvolor.activityrecognition.dailyActivity.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.evvolor.activityrecognition.entities.DayActivityEntity

/**
 * Because the epoch_time index is unique, inserting a second row with the same timestamp
 * conflicts. An _id of 0 lets Room assign the key.
 */
@Entity(tableName = "day_activity", indices = [Index(value = ["epoch_time"], unique = true)])
data class DayActivity(
    @field:SerializedName("epoch_time")
    @field:ColumnInfo(name = "epoch_time")
    val timestamp: Long,
    @field:SerializedName("date")
    @field:ColumnInfo(name = "date")
    val date: String,
    @field:SerializedName("value")
    @field:ColumnInfo(name = "value")
    val value: String,
    @field:SerializedName("_id")
    @field:ColumnInfo(name = "_id")
    @field:PrimaryKey(autoGenerate = true)
    val _id: Int = 0
) {
    // The stored JSON value parsed into its entity form
    val dayActivityEntity: DayActivityEntity
        get() = Gson().fromJson(value, DayActivityEntity::class.java)
}
