/*
 * Stores one glucose reading; raw fields are fixed, while value and temperature remain
 * reassignable.
 */
package co.dalnorex.terra.fsl

data class GlucosePoint(
    val id: Double,
    val date: Double,
    val rawValue: Double,
    val rawTemperature: Double,
    val temperatureAdjustment: Double,
    val hasError: Boolean,
    var value: Double,
    var temperature: Double
)
