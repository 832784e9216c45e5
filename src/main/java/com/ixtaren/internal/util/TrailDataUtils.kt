package com.ixtaren.internal.util

import app.sdk.model.LocationTrailPoint
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import com.ixtaren.internal.pilgrim.PilgrimServices
import java.util.concurrent.TimeUnit

object TrailDataUtils {
    /** The points of a mall trail that passed the speed checks. */
    @JvmStatic
    fun pointsUsedForSpeed(settings: ConfigChangeDetector, trail: List<LocationTrailPoint>): List<LocationTrailPoint> =
        trail.filter { it.usedForSpeed }

    /** The stored locations of the last minutes, oldest first. */
    @JvmStatic
    fun recentTrail(services: PilgrimServices, minutes: Int): List<LocationTrailPoint>? =
        services.database().table(LocationTable::class.java)
            .since(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes.toLong()))

    @JvmStatic
    fun getTrails(services: PilgrimServices, minutes: Int): List<LocationTrailPoint>? = recentTrail(services, minutes)
}
