/*
 * Stores geofences as JSON rows keyed by id and timed at insertion; all lists them newest first.
 */
package com.ixtaren.internal.data.db.tables

import com.ixtaren.api.types.geofence.Geofence
import pilgrim.sdk.core.data.db.StopRegionStore

class GeofenceTable(store: StopRegionStore) : Table(store, "geofence") {
    val all: List<Geofence>
        get() = rows(Geofence::class.java)

    fun insertAll(geofences: List<Geofence>) {
        geofences.forEach { insertRow(System.currentTimeMillis(), it.id, it) }
    }
}
