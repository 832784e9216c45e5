/*
 * Holds weight readings and goals in one immutable value, and every field has a default, so
 * callers may pass any subset.
 */
package com.evvolor.app.domains.weight.model

data class WeightProgressData(
    val initialWeight: Float = 0f,
    val lastMeasurementBeforeCurrentWeek: Float = 0f,
    val currentWeight: Float = 0f,
    val hasMeasurementThisWeek: Boolean = false,

    val weightLossGoal: Float? = null,
    val weeklyWeightGoal: Float = 0f,
    val destinationGoalDate: String = ""
)
