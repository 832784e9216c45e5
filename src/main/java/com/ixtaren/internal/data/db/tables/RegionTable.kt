package com.ixtaren.internal.data.db.tables

import com.ixtaren.api.FoursquareLocation
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * Locations collected to learn the user's home and work regions.
 */
class RegionTable(store: StopRegionStore) : Table(store, "region") {
    fun insert(location: FoursquareLocation) = insertRow(location.time, null, location)

    /** Time of the newest collected location, 0 when there is none. */
    fun newestTime(): Long = latestTime()

    fun all(): List<FoursquareLocation> = rows(FoursquareLocation::class.java)
}
