/*
 * Holds one glucose reading: a timestamp, a value in mg/dL and a flag, all nullable.
 */
package co.dalnorex.terra.backend.models

public data class GlucoseDataSample(
  public val timestamp: String? = null,
  public val blood_glucose_mg_per_dL: Double? = null,
  public val glucose_level_flag: Int? = null,
)
