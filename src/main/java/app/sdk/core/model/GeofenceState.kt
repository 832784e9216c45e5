package app.sdk.core.model

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEventType

/**
 * The latest event of one geofence and venue.
 */
data class GeofenceState(
    val id: String,
    val name: String?,
    val venueId: String?,
    val eventType: GeofenceEventType?,
    val geofenceType: Geofence.Type,
    val time: Long,
    val location: FoursquareLocation
)
