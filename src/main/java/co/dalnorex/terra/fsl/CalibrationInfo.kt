/*
 * Holds six immutable calibration doubles, compared and copied by value.
 */
package co.dalnorex.terra.fsl

data class CalibrationInfo(
    val i1: Double,
    val i2: Double,
    val i3: Double,
    val i4: Double,
    val i5: Double,
    val i6: Double
)
