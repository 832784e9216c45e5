/*
 * Holds a nullable revolutions count bounded by nullable startTime and endTime values.
 */
package co.dalnorex.terra.googlefit.models

data class RevolutionsSample(
    val revolutions:Int?,
    val startTime:Long?,
    val endTime:Long?
)
