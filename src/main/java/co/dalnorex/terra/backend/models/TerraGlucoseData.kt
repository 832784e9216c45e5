/*
 * Groups a daily average glucose with two sets of GlucoseDataSample, both empty by default; equal
 * samples are kept only once.
 */
package co.dalnorex.terra.backend.models

public data class TerraGlucoseData(
  public val day_avg_blood_glucose_mg_per_dL: Double? = null,
  public val blood_glucose_samples: Set<GlucoseDataSample>? = setOf(),
  public val detailed_blood_glucose_samples: Set<GlucoseDataSample>? = setOf(),
)
