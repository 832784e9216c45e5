/*
 * Pairs a cadence value with its time; both fields may be null.
 */
package co.dalnorex.terra.samsung.models

data class CadenceSampleS(
        private val value: Double?,
        private val time: Long?

)
