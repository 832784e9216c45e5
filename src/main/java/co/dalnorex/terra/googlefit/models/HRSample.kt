/*
 * One heart rate reading, in which bpm and timestamp are both nullable.
 */
package co.dalnorex.terra.googlefit.models

data class HRSample(
        val bpm: Float?,
        val timestamp: Long?
)
