/*
 * Computes distances in meters between coordinates with Android's Location.distanceBetween.
 */
package com.ixtaren.internal.util

import android.location.Location
import com.ixtaren.api.FoursquareLocation

object LocationUtils {
    /** Meters between two points. */
    @JvmStatic
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // distanceBetween writes the distance into the first slot of the results array.
        val results = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, results)
        return results[0].toDouble()
    }

    /**
     * Narrows the double back to Float for callers working in float meters.
     */
    @JvmStatic
    fun distanceBetween(from: FoursquareLocation, to: FoursquareLocation): Float =
        distance(from.lat, from.lng, to.lat, to.lng).toFloat()
}
