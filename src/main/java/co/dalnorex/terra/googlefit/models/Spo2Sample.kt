/*
 * Holds one mutable oxygen saturation percentage with its nullable timestamp.
 */
package co.dalnorex.terra.googlefit.models

data class Spo2Sample(
    var percentage :Float?,
    var timestamp :Long?
)
