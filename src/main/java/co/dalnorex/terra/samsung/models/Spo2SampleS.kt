/*
 * Holds one blood-oxygen reading and its time; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class Spo2SampleS(
    private val value: Double?,
    private val time: Long?
)
