/*
 * Tests a location against a circular geofence boundary by its distance in meters from the center.
 */
package com.ixtaren.internal.util

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence

object BoundaryUtils {
    private fun distance(boundary: Geofence.Boundary, location: FoursquareLocation) =
        LocationUtils.distance(boundary.lat, boundary.lng, location.lat, location.lng)

    /**
     * A point exactly on the radius counts as within. Accuracy is ignored here, so a fix can be
     * neither within nor outside: 120 m from a 100 m boundary with 50 m accuracy gives 70, not
     * outside.
     */
    @JvmStatic
    fun isWithin(boundary: Geofence.Boundary, location: FoursquareLocation): Boolean =
        distance(boundary, location) <= boundary.radius

    /** Outside even allowing for the fix's accuracy. */
    @JvmStatic
    fun isOutside(boundary: Geofence.Boundary, location: FoursquareLocation): Boolean =
        distance(boundary, location) - location.accuracy > boundary.radius
}
