package com.evvolor.app.healthProfile.model

import androidx.compose.runtime.internal.StabilityInferred

import com.google.gson.annotations.SerializedName

//User Health Profile Data
@StabilityInferred(parameters = 0)
data class ConditionsData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    private val name: String,
    @SerializedName("key")
    val key: String,
    var isSelected: Boolean
)
