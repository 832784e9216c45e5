/*
 * Groups a required status string with an optional Users list, two scope strings, an integer
 * interval list and a message.
 */
package co.dalnorex.terra.models

internal data class InitialiseSDKModel(
    val status: String,
    val users: ArrayList<Users>?,
    val scopes: String?,
    val full_scopes: String?,
    val webhook_intervals: ArrayList<Int>?,
    val message: String?
)
