/*
 * Room entity and Gson model for one weight reading with its BMI and scale type. measure_date is
 * the primary key, so a second reading for the same date string replaces the first.
 */
package com.evvolor.weightlib.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "measured_weight")
data class MeasureWeight(
    @ColumnInfo(name = "weight")
    @SerializedName("weight")
    val weight: Float,
    @ColumnInfo(name = "bmi")
    @SerializedName("bmi")
    val bmi: Float,
    @PrimaryKey
    @ColumnInfo(name = "measure_date")
    @SerializedName("measure_date")
    val measureDate: String,
    @ColumnInfo(name = "scale_type")
    @SerializedName("scale_type")
    val scaleType: Int
)
