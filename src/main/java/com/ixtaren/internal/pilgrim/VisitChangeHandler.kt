package com.ixtaren.internal.pilgrim

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * Turns stops and departures into visits. The a() forms are other names of the same calls.
 */
interface VisitChangeHandler {
    fun onUserStopped(
        newLocation: FoursquareLocation,
        logItem: PilgrimLogEntry,
        needEngineRestart: PilgrimEngine.RestartFlag,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Visit?

    fun onUserDeparted(departingVisit: Visit, newLocation: FoursquareLocation, providerName: String, logItem: PilgrimLogEntry): Boolean

    fun a(
        newLocation: FoursquareLocation,
        logItem: PilgrimLogEntry,
        needEngineRestart: PilgrimEngine.RestartFlag,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Visit? = onUserStopped(newLocation, logItem, needEngineRestart, stopDetectionAlgorithm)

    fun a(departingVisit: Visit, newLocation: FoursquareLocation, providerName: String, logItem: PilgrimLogEntry): Boolean =
        onUserDeparted(departingVisit, newLocation, providerName, logItem)
}
