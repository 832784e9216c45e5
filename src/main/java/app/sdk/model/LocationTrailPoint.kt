package app.sdk.model

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization

/**
 * A stored location with what was known when it arrived.
 */
data class LocationTrailPoint(
    val location: FoursquareLocation,
    val trigger: String?,
    val motionLogs: List<GoogleMotionReading>?,
    val wifi: WifiScanBatch?,
    val usedForSpeed: Boolean,
    val wakeupSource: BackgroundWakeupSource,
    val authorization: LocationAuthorization
)
