/*
 * Names the device and app a reading came from; either may be null.
 */
package co.dalnorex.terra.googlefit.models

data class Source(
    var device :String?,
    var appName : String?

)
