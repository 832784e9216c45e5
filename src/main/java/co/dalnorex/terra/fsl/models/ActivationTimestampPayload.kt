/*
 * Holds a status with a nullable activation timestamp, both as text.
 */
package co.dalnorex.terra.fsl.models

data class ActivationTimestampPayload (
    private var status: String,
    var activation_timestamp: String?
)
