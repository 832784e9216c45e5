/*
 * Queues unsent visits with the location at departure, keyed by the visit's id and timed by that
 * location.
 */
package com.ixtaren.internal.data.db.tables

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.Visit
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * Departures that could not be sent.
 */
class PendingVisitsTable(store: StopRegionStore) : Table(store, "pending_visit") {
    /**
     * PendingVisit is what gets serialized, so visit and location travel together in one JSON row.
     */
    class PendingVisit(val visit: Visit, val location: FoursquareLocation)

    fun addPendingVisit(visit: Visit, location: FoursquareLocation) =
        insertRow(location.time, visit.pilgrimVisitId, PendingVisit(visit, location))

    fun all(): List<PendingVisit> = rows(PendingVisit::class.java)
}
