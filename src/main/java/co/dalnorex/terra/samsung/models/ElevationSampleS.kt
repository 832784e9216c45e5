/*
 * Pairs a required time with an elevation reading that may be null.
 */
package co.dalnorex.terra.samsung.models

data class ElevationSampleS(
        private val time: Long,
        private var elevation: Double?

)
