/*
 * Implementers write sendNotification. notifyVisit forwards all five arguments to it unchanged and
 * returns its result, so both names give one behaviour. The server response may be null; the
 * visit, location and log entry may not.
 */
package app.visit.notify

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * Told about every arrival and departure; returns whether the app was notified.
 */
interface VisitListener {
    fun sendNotification(
        context: Context,
        visit: Visit,
        latLng: FoursquareLocation,
        logItem: PilgrimLogEntry,
        response: BasePilgrimResponse?
    ): Boolean

    fun notifyVisit(
        context: Context,
        visit: Visit,
        latLng: FoursquareLocation,
        logItem: PilgrimLogEntry,
        response: BasePilgrimResponse?
    ): Boolean = sendNotification(context, visit, latLng, logItem, response)
}
