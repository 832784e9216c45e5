package com.ixtaren.internal.util

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.StopRegion
import com.ixtaren.internal.api.types.NextPing
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import java.text.DateFormat

object LocationUtils2 {
    private const val DEFAULT_STOP_RADIUS = 100.0

    @JvmStatic
    fun describe(location: FoursquareLocation): String =
        "(${location.lat}, ${location.lng}) +/-${location.accuracy} m at " +
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(location.time)

    /** True when the location lies beyond factor times the region's radius; never without a region. */
    @JvmStatic
    fun isOutside(location: FoursquareLocation, factor: Double, region: StopRegion?, settings: ConfigChangeDetector): Boolean {
        region ?: return false
        return LocationUtils.distance(region.lat, region.lng, location.lat, location.lng) > region.radius * factor
    }

    /** A stop region around the location, with the radius of the current region or the default. */
    @JvmStatic
    fun createNextPing(settings: ConfigChangeDetector, location: FoursquareLocation): NextPing =
        NextPing(StopRegion(location.lat, location.lng, settings.stopRegion()?.radius ?: DEFAULT_STOP_RADIUS), false)
}
