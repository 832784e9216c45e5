package com.ixtaren.api.types.geofence.area

/**
 * The area the stored geofences were fetched for; moving threshold meters from its centre
 * fetches new ones.
 */
data class GeofenceRegion(val lat: Double, val lng: Double, val threshold: Double)
