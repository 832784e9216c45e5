/*
 * Pairs one nullable Double value with a nullable Long time.
 */
package co.dalnorex.terra.samsung.models

data class PowerSampleS(
  val value: Double?,
  val time: Long?
)
