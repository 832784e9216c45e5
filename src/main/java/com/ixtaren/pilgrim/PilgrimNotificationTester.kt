/*
 * Lets an app try its PilgrimNotificationHandler with a made-up visit. The visit is built at the
 * given coordinates and stamped with the current time, then passed straight to handleVisit on the
 * calling thread.
 */
package com.ixtaren.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.pilgrim.PilgrimComponents

/**
 * Sends the app's notification handler a made-up visit, to try the app's handling.
 */
object PilgrimNotificationTester {
    @JvmStatic
    fun sendTestVisitArrivalAtLocation(context: Context, lat: Double, lng: Double, isDeparture: Boolean) {
        // PilgrimSdk.with registers the components; without that call this throws before anything
        // is built.
        val components = PilgrimComponents.getInstance()
            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
        val now = System.currentTimeMillis()
        val location = FoursquareLocation(lat, lng).time(now)
        // The visit has no id, venue or wifi, an UNKNOWN type and Confidence.NONE, so the handler
        // sees a visit the server never named.
        val visit = Visit(null, null, LocationType.UNKNOWN, now, Confidence.NONE, location, null, emptyList(), null, emptyList(), null)
        if (isDeparture) {
            // A departure above 0 makes hasDeparted() true, and the departure then equals the
            // arrival.
            visit.departure = now
        }
        components.sdkOptions().notificationHandler.handleVisit(context, PilgrimSdkVisitNotification(visit, location))
    }
}
