/*
 * Holds one step cadence reading in the rpm field with a nullable timestamp.
 */
package co.dalnorex.terra.googlefit.models

data class StepCadenceSample(
    val rpm:Float?,
    val timestamp: Long?
)
