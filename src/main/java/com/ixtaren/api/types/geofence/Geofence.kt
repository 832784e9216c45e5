package com.ixtaren.api.types.geofence

import com.ixtaren.api.types.Venue

/**
 * A server-defined area; dwellTime is in minutes.
 */
data class Geofence(
    val id: String,
    val name: String?,
    val venueId: String?,
    val venue: Venue?,
    val type: Type,
    val boundary: Boundary?,
    val dwellTime: Long
) {
    enum class Type {
        VENUE, CATEGORY, CHAIN, CUSTOM
    }

    /** A circle of radius meters. */
    data class Boundary(val lat: Double, val lng: Double, val radius: Double)
}
