/*
 * Holds the step count as an Int, with calories and distance as Doubles.
 */
package com.evvolor.app.domains.activity.model

data class ActivityTotals(
    val steps: Int,
    val calories: Double,
    val distance: Double
)
