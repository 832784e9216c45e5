/*
 * Holds nullable device details; every field defaults to null except other_devices, which defaults
 * to an empty set, and only activation_timestamp can be reassigned.
 */
package co.dalnorex.terra.backend.models

public data class TerraDeviceData(
  public val software_version: String? = null,
  public val manufacturer: String? = null,
  public val serial_number: String? = null,
  public val name: String? = null,
  public val hardware_version: String? = null,
  public val other_devices: Set<Any>? = setOf(),
  public var activation_timestamp: String? = null,
)
