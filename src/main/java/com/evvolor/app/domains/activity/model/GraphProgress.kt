/*
 * Holds one point of the progress graph: daily progress, a weekday label and a Long date.
 */
package com.evvolor.app.domains.activity.model

data class GraphProgress(
    val dailyProgress: Float,
    val weekDay: String,
    val date: Long
)
