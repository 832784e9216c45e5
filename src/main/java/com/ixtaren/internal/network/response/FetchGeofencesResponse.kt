/*
 * Geofence fetch reply: the base response fields plus an area and a geofence list, each null when
 * omitted.
 */
package com.ixtaren.internal.network.response

import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.GeofenceRegion

class FetchGeofencesResponse : BasePilgrimResponse() {
    val area: GeofenceRegion? = null
    val geofences: List<Geofence>? = null
}
