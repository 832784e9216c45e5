/*
 * A geofence entrance, dwell or exit, copying the geofence's id, name, venue and type alongside
 * the triggering location.
 */
package com.ixtaren.api.types.geofence

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue

data class GeofenceEvent(
    val id: String,
    val name: String?,
    val venueId: String?,
    val venue: Venue?,
    val geofenceEventType: GeofenceEventType,
    val geofenceType: Geofence.Type,
    val timestamp: Long,
    val location: FoursquareLocation
) {
    companion object {
        /**
         * The timestamp comes from the location's time, so a location whose time was never set
         * gives timestamp 0.
         */
        @JvmStatic
        fun fromGeofenceAndLocation(type: GeofenceEventType, geofence: Geofence, location: FoursquareLocation) =
            GeofenceEvent(geofence.id, geofence.name, geofence.venueId, geofence.venue, type, geofence.type, location.time, location)
    }
}
