/*
 * Room entity and Gson model for one waist circumference reading; measure_time is the primary key,
 * so each time string has one row.
 */
package com.evvolor.weightlib.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "measured_waist")
data class MeasureWaist(
    @ColumnInfo(name = "circumference")
    @SerializedName("circumference")
    val circumference: Float,
    @PrimaryKey
    @ColumnInfo(name = "measure_time")
    @SerializedName("measure_time")
    val measureDate: String
)
