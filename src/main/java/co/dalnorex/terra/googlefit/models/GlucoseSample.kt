/*
 * One blood glucose reading, in which either field may be null.
 */
package co.dalnorex.terra.googlefit.models

data class GlucoseSample (
    val bloodGlucoseInmmolperL: Float?,
    val timestampInMilli: Long?
)
