/*
 * Describes a range between two float positions, with its colour, background flag, type, tooltip
 * and optional position data.
 */
package com.evvolor.app.graph.models

data class RangeData(
    val fromPosition: Float,
    val toPosition: Float,
    val color: Int,
    val isWithBG: Boolean,
    val type: RangeType,
    val toolTipMessage: String,
    val graphPositionAndUiData : GraphPositionAndUiData?
) {
    /**
     * These start at zero and can be set after construction; because they sit outside the
     * constructor, equals, hashCode and toString ignore them, and copy resets them to zero.
     */
    var xRealFromPosition : Int = 0
    var xRealToPosition : Int = 0
}
