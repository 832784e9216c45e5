/*
 * Links a non-null user_id to a non-null resource string; InitialiseSDKModel carries a list of
 * these.
 */
package co.dalnorex.terra.models

internal data class Users(
    val user_id: String,
    val resource: String
)
