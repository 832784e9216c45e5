/*
 * Holds one position reading: nullable latitude, longitude, accuracy, altitude and timestamp.
 */
package co.dalnorex.terra.googlefit.models

data class LocationSample(
    val latitude:Float?,
    val longitude:Float?,
    val accuracy:Float?,
    val altitude:Float?,
    val timestamp:Long?
)
