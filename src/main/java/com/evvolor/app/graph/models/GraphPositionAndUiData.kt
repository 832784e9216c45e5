/*
 * Holds one graph item's start and end time, float value, tooltip text and payload.
 */
package com.evvolor.app.graph.models

data class GraphPositionAndUiData(
    val startHour: Int = 0,
    val startMinutes: Int = 0,
    val endHour: Int = 0,
    val endMinutes: Int = 0,
    val bgValue: Float = 0f,
    val toolTipMessage: String = "",
    val data: Any? = null
)
