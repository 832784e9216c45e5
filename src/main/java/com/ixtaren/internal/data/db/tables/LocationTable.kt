/*
 * Wraps each location with its motion readings, wifi batch, trigger, wakeup source and
 * authorization into a trail point stored at the location's time. since reverses the newest-first
 * query, so a time of 1000 returns points at 1000 and later in ascending order.
 */
package com.ixtaren.internal.data.db.tables

import app.sdk.model.LocationTrailPoint
import app.sdk.model.WifiScanBatch
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * Every location the SDK received, keyed by its trigger ("stop", "exit" or none).
 */
class LocationTable(store: StopRegionStore) : Table(store, "location") {
    fun insert(
        location: FoursquareLocation,
        motionLogs: List<GoogleMotionReading>?,
        trigger: String?,
        wifi: WifiScanBatch?,
        usedForSpeed: Boolean,
        wakeupSource: BackgroundWakeupSource,
        authorization: LocationAuthorization
    ) {
        // The row key is the trigger itself, so rows can be selected by trigger; a null trigger
        // stores a null key.
        insertRow(location.time, trigger, LocationTrailPoint(location, trigger, motionLogs, wifi, usedForSpeed, wakeupSource, authorization))
    }

    /**
     * The row with the greatest time wins, ties going to the one inserted last.
     */
    fun latest(): LocationTrailPoint? = rows(LocationTrailPoint::class.java, limit = "1").firstOrNull()

    /** Oldest first. */
    fun since(time: Long): List<LocationTrailPoint> =
        rows(LocationTrailPoint::class.java, "time >= ?", arrayOf(time.toString())).reversed()
}
