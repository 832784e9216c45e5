/*
 * Holds a nullable speed with a timestamp that, unlike its siblings', cannot be null.
 */
package co.dalnorex.terra.googlefit.models

data class SpeedSample(
    var speed:Float?,
    var timestamp:Long,
)
