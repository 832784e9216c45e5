/*
 * Tells whether device location is switched on. LocationManagerCompat is used so older Android
 * versions get an answer, and a missing LocationManager gives false.
 */
package com.meldalio.bluecandy.android

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

class LocationProvider(private val context: Context) {

    /**
     * Asked again on each access.
     */
    val isLocationEnabled: Boolean
        get() = (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
            ?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
}
