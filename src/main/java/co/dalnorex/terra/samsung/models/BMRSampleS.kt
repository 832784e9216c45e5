/*
 * Pairs one bmr value with its timestamp; both may be null.
 */
package co.dalnorex.terra.samsung.models

data class BMRSampleS(
    val timestampInMilli: Long?,
    val bmr: Double?
)
