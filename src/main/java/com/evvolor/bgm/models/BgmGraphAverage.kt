/*
 * Holds one averaged glucose value paired with its time string. The time is the primary key. Gson
 * and Room share the snake_case names, and the defaults allow construction without arguments.
 */
package com.evvolor.bgm.models

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.google.gson.annotations.SerializedName
import com.evvolor.core.utils.encryption.FieldEncryption

@TypeConverters(FieldEncryption::class)
data class BgmGraphAverage(
    @SerializedName("glucose_measurement")
    @ColumnInfo(name = "glucose_measurement")
    val glucoseMeasurement: Float = 0F,
    @SerializedName("time")
    @ColumnInfo(name = "time") @PrimaryKey
    val time: String = ""
)
