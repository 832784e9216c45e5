/*
 * Holds one bone mass reading and its millisecond timestamp; either may be null.
 */
package co.dalnorex.terra.samsung.models

data class BoneMassSampleS(
        private val timestampInMilli: Long?,
        private val boneMass: Double?
)
