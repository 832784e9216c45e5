/*
 * Converts lengths between units by scaling through millimeters. Each constant stores its size in
 * mm, so value × mm gives millimeters, and dividing by the target's mm gives the result.
 */
package com.evvolor.app.util.bottomSheet.cmAndInch

enum class DistanceUnit(val mm: Float) {
    MILIMETER(1f),
    CM(10f),
    METER(1_000f),
    INCH(25.4f),
    FEET(304.8f);

    fun toMilimeters(value: Float): Float = value * mm

    fun toCentimeters(value: Float): Float = value * mm / CM.mm

    fun toMeters(value: Float): Float = value * mm / METER.mm

    fun toInches(value: Float): Float = value * mm / INCH.mm

    fun toFeet(value: Float): Float = value * mm / FEET.mm

    /**
     * Both parts are truncated: 180 CM is 1800 mm, giving 5 feet and a 276 mm remainder, which is
     * 10 inches.
     */
    fun toFeetAndInches(value: Float): Pair<Int, Int> {
        val feetF = (value * mm % FEET.mm) / INCH.mm
        val feet = (value * mm / FEET.mm).toInt()
        val inches = feetF.toInt()
        return Pair(feet, inches)
    }
}
