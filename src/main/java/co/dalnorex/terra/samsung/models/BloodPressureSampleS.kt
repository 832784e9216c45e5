/*
 * Pairs systolic and diastolic readings with one timestamp; each may be null.
 */
package co.dalnorex.terra.samsung.models

data class BloodPressureSampleS(
    val timestampInMilli: Long?,
    val systolic: Double?,
    val diastolic: Double?
)
