/*
 * Keeps geofence states as JSON rows whose key joins geofence id and venue id.
 */
package com.ixtaren.internal.data.db.tables

import app.sdk.core.model.GeofenceState
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * Geofence events, found by geofence id and venue id.
 */
class GeofenceEventTable(store: StopRegionStore) : Table(store, "geofence_event") {
    /**
     * A null venue id becomes empty, so ("g1", null) and ("g1", "") share the key "g1|".
     */
    private fun key(id: String, venueId: String?) = "$id|${venueId.orEmpty()}"

    fun getEvents(id: String, venueId: String?): List<GeofenceState> =
        rows(GeofenceState::class.java, "row_key = ?", arrayOf(key(id, venueId)))

    fun deleteEvents(id: String, venueId: String?) = deleteRows("row_key = ?", arrayOf(key(id, venueId)))

    /**
     * Row time is the state's time, so getEvents lists the newest state first.
     */
    fun insert(state: GeofenceState) = insertRow(state.time, key(state.id, state.venueId), state)

    fun clear() = deleteAll()
}
