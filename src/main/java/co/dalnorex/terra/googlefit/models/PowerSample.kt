/*
 * Pairs a nullable watts reading with a nullable timestamp as one value.
 */
package co.dalnorex.terra.googlefit.models

data class PowerSample(
    val watts:Float?,
    val timestamp:Long?
)
