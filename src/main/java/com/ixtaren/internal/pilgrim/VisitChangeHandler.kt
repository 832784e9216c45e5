/*
 * Declares the contract for turning a detected stop into a visit and a departure from a visit into
 * its end; callers pass the triggering location and the log entry to fill.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * Turns stops and departures into visits.
 */
interface VisitChangeHandler {
    /**
     * A null result means this stop produced no visit.
     */
    fun onUserStopped(
        newLocation: FoursquareLocation,
        logItem: PilgrimLogEntry,
        needEngineRestart: PilgrimEngine.RestartFlag,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Visit?

    fun onUserDeparted(departingVisit: Visit, newLocation: FoursquareLocation, providerName: String, logItem: PilgrimLogEntry): Boolean
}
