/*
 * Holds the same three activity totals as strings that are ready to show.
 */
package com.evvolor.app.domains.activity.model

data class ActivityTotalsText(
    val steps: String,
    val calories: String,
    val distance: String
)
