/*
 * Transition kind a GeofenceEvent reports: entrance, dwell or exit.
 */
package com.ixtaren.api.types.geofence

enum class GeofenceEventType {
    ENTRANCE, DWELL, EXIT
}
