package com.ixtaren.api

import android.location.Location

/**
 * A location fix as the SDK stores and sends it: coordinates, accuracy in meters and time in ms.
 */
class FoursquareLocation(val lat: Double, val lng: Double) {
    var accuracy: Double = 0.0
    var time: Long = 0

    constructor(location: Location) : this(location.latitude, location.longitude) {
        accuracy = location.accuracy.toDouble()
        time = location.time
    }

    fun time(time: Long): FoursquareLocation {
        this.time = time
        return this
    }

    override fun toString(): String = "FoursquareLocation(lat=$lat, lng=$lng, accuracy=$accuracy, time=$time)"
}
