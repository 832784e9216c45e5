package com.ixtaren.pilgrim

import com.ixtaren.api.types.geofence.GeofenceEvent

/**
 * Events of one location update, exits first.
 */
class PilgrimSdkGeofenceEventNotification(private val geofenceEvents: List<GeofenceEvent>) {
    fun getGeofenceEvents(): List<GeofenceEvent> = geofenceEvents
}
