/*
 * Holds three optional strings, each defaulting to null, so any may be absent.
 */
package co.dalnorex.terra.models

internal data class InitUserModel(
    val user_id: String? = null,
    val reference_id: String? = null,
    val message: String? = null,
)
