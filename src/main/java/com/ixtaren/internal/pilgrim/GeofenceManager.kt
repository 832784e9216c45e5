/*
 * Turns location updates into geofence entrance, dwell and exit events, using geofences and event
 * state stored in the database. For each accurate enough fix, detectGeofenceEvents compares the
 * location with every stored geofence and its last recorded event. recordGeofenceEvent keeps one
 * latest state per geofence and venue. dispatchGeofenceEvents then hands the events, exits first,
 * to the notification handler and enqueues a compressed submission job. refetchGeofencesAfterExit
 * downloads a new geofence set once the user is beyond the stored area's threshold, which replaces
 * the geofences and wipes the event history. onInit must run first because it sets services and
 * registers the checksum interceptor.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.sdk.core.jobs.util.WorkDefaults
import app.sdk.core.model.GeofenceState
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.data.db.tables.GeofenceEventTable
import com.ixtaren.internal.data.db.tables.GeofenceTable
import com.ixtaren.internal.jobs.GeofenceEventSubmissionJob
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.internal.util.Base64Utils
import com.ixtaren.internal.util.BoundaryUtils
import com.ixtaren.internal.util.CompressionUtils
import com.ixtaren.internal.util.LocationUtils
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

internal class GeofenceManager : LocationFeature {

    /**
     * Any method that reaches services before onInit throws UninitializedPropertyAccessException.
     */
    lateinit var services: PilgrimServices

    override fun onInit(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.services = services
        // The interceptor gets this manager so it can reach preferences and call clearGeofenceData
        // when a response drops its checksum.
        this.services.responseInterceptors.register(GeofenceChecksumInterceptor(context, this))
    }

    override fun onStart() {

    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Shared by onReset and the checksum interceptor. It removes the stored area, every geofence
     * and all recorded event states.
     */
    fun clearGeofenceData() {
        services.preferences.setGeofenceArea(null)
        services.database.getTable(GeofenceTable::class.java).deleteAll()
        services.database.getTable(GeofenceEventTable::class.java).clear()
    }

    override fun onLocationUpdate(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) {
        try {
            // Fixes with accuracy 300 or more are dropped before any geofence work. For example,
            // 299 is processed and 300 is not.
            if (newLocation.accuracy >= 300) {
                services.logger.log(
                    LogLevel.DEBUG,
                    "The hacc was too high, ignoring location for geofences feature ${newLocation.accuracy}"
                )
                return
            }
            // Detection records new states before dispatch, and the refetch runs last. Events for
            // the current geofence set are therefore sent before replaceGeofences can wipe that
            // set.
            val geofenceEvents = detectGeofenceEvents(context, newLocation)
            dispatchGeofenceEvents(context, geofenceEvents)
            // try to download the new geofences the user left their home region
            refetchGeofencesAfterExit(newLocation)
        } catch (e: Exception) {
            // Exceptions are logged and reported but not rethrown, so a failure skips the
            // remaining steps for this update only.
            services.logger.record(LogLevel.ERROR, "Something went wrong in GeofenceManager. ", e)
            services.errorReporter.reportException(e)
        }
    }

    override fun onReset(context: Context) {
        clearGeofenceData()
    }

    /**
     * Does nothing unless a parsable area is stored. It fetches when the distance from the area's
     * centre reaches its threshold: with a threshold of 1000, a distance of 1200 fetches and 800
     * does not. The network call blocks the calling thread.
     */
    internal fun refetchGeofencesAfterExit(locToUse: FoursquareLocation) {
        val serializedGeofenceArea =
            services.preferences.prefs.getString("geofence_area", null) ?: return
        val geofenceArea: GeofenceRegion = Fson.fromJson(
            serializedGeofenceArea,
            object : TypeToken<GeofenceRegion>() {}
        ) ?: return

        val distToCurrentLocation =
            LocationUtils.distance(geofenceArea.lat, geofenceArea.lng, locToUse.lat, locToUse.lng)

        if (distToCurrentLocation >= geofenceArea.threshold) {
            try {
                // This exception is caught just below, so a missing RequestManager only produces
                // the INFO log.
                if (RequestManager.get() == null) {
                    throw NullPointerException("Requests instance was not set via Requests.init before calling")
                }
                // Sends the current location and the stored checksum. A result of any other type
                // fails the cast, and that failure is caught below.
                val response = services.networkClient.execute(
                    RequestManager.get()!!.fetchGeofences(
                        locToUse, services.preferences.prefs.getString("geofence_checksum", null)
                    )
                ).result as FetchGeofencesResponse?
                response?.apply {
                    // The new area is stored even if no geofence list came back, so later
                    // threshold checks measure from the new centre.
                    services.preferences.setGeofenceArea(
                        Fson.toJson(
                            response.area,
                            object : TypeToken<GeofenceRegion>() {}
                        )
                    )
                    response.geofences?.let {
                        // Only a non-null list replaces the data. An empty list removes every
                        // geofence and event state.
                        replaceGeofences(it)
                        services.logger.log(LogLevel.INFO, "New geofences successfully fetched")
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged at INFO and not reported. The next qualifying location
                // update tries again.
                services.logger.log(
                    LogLevel.INFO,
                    "Unable to download new geofences after exiting region"
                )
            }
        }
    }

    /**
     * Applies a per-geofence state machine using the latest stored event. No event or EXIT, and
     * inside, gives ENTRANCE. ENTRANCE, inside, and past dwell time gives DWELL. ENTRANCE or DWELL
     * with isOutside gives EXIT. Anything else gives nothing, so each geofence yields at most one
     * event per update. Exit needs isOutside rather than just not isWithin, so a point for which
     * both checks are false changes nothing.
     */
    internal fun detectGeofenceEvents(context: Context, foursquareLocation: FoursquareLocation): List<GeofenceEvent> {
        val geofences = services.database.getTable(GeofenceTable::class.java).all
        if (geofences.isEmpty()) {
            return emptyList()
        }
        // Dwell timing compares location times on both sides, because recorded states store the
        // location's time, not the wall clock.
        val now = foursquareLocation.time
        val results = ArrayList<List<GeofenceEvent>>(geofences.size)

        geofences.forEach { geofence ->
            val id = geofence.id
            val eventTable = services.database.getTable(GeofenceEventTable::class.java)
            val previousGeofenceEvent = eventTable.getEvents(id, geofence.venueId).firstOrNull()

            val geofenceEvents = ArrayList<GeofenceEvent>()
            val boundary = geofence.boundary!!
            val isWithinBoundary = BoundaryUtils.isWithin(boundary, foursquareLocation)

            // no previous event or the last one was an exit, and the user is within the geofence, so it's an ENTRANCE event
            if ((previousGeofenceEvent == null || previousGeofenceEvent.eventType == GeofenceEventType.EXIT) && isWithinBoundary) {
                val entranceEventType = GeofenceEventType.ENTRANCE
                recordGeofenceEvent(entranceEventType, geofence, foursquareLocation)
                val geofenceEvent =
                    GeofenceEvent.fromGeofenceAndLocation(entranceEventType, geofence, foursquareLocation)
                geofenceEvents.add(geofenceEvent)
                val venue = geofence.venue
                services.logger.record(LogLevel.DEBUG, "Geofence entrance event: ${geofence.type.name} - ${venue?.name}")
            } else if (previousGeofenceEvent != null) {
                // the user already has a previous event so we must check if it's a dwell event or exit event
                // is dwell
                val previousEventTime = previousGeofenceEvent.time
                // With a dwellTime of 5, the limit is 300000 ms. Entrance at 1000000 and a fix at
                // 1300001 gives DWELL, while 1300000 does not because the test is strict. Once
                // DWELL is stored, later inside fixes produce nothing until an exit.
                if (previousGeofenceEvent.eventType == GeofenceEventType.ENTRANCE && isWithinBoundary
                    && now - previousEventTime > TimeUnit.MINUTES.toMillis(geofence.dwellTime)
                ) {
                    val dwellEventType = GeofenceEventType.DWELL
                    recordGeofenceEvent(dwellEventType, geofence, foursquareLocation)
                    val geofenceEvent =
                        GeofenceEvent.fromGeofenceAndLocation(dwellEventType, geofence, foursquareLocation)
                    geofenceEvents.add(geofenceEvent)
                    val venue = geofence.venue
                    services.logger.record(LogLevel.DEBUG, "Geofence dwell event: ${geofence.type.name} - ${venue?.name}")
                } else { // possible exit event
                    val isNotOutsideBoundary = !BoundaryUtils.isOutside(boundary, foursquareLocation)
                    val previousGeofenceEventType = previousGeofenceEvent.eventType
                    // isNotOutsideBoundary is negated here, so an exit requires isOutside to be
                    // true and a previous ENTRANCE or DWELL.
                    val shouldExit = previousGeofenceEventType != null && !isNotOutsideBoundary &&
                            (previousGeofenceEventType == GeofenceEventType.DWELL || previousGeofenceEventType == GeofenceEventType.ENTRANCE)

                    if (shouldExit) {
                        // Cancel venue confirmation job
                        val workManager = WorkManager.getInstance(context)
                        // Cancels every job tagged "EvernoteVenueConfirmationJob", once for each
                        // exit event found.
                        workManager.cancelAllWorkByTag("EvernoteVenueConfirmationJob")

                        val exitEventType = GeofenceEventType.EXIT
                        recordGeofenceEvent(exitEventType, geofence, foursquareLocation)
                        val geofenceEvent =
                            GeofenceEvent.fromGeofenceAndLocation(exitEventType, geofence, foursquareLocation)
                        geofenceEvents.add(geofenceEvent)
                        val venue = geofence.venue
                        services.logger.record(LogLevel.DEBUG, "Geofence exit event: ${geofence.type.name} - ${venue?.name}")
                    }
                }
            }
            results.add(geofenceEvents)
        }

        // Events come out in the order the geofence table returned its rows.
        return results.flatten()
    }

    @SuppressWarnings("TryCatchCanBeLifted")
    internal fun dispatchGeofenceEvents(context: Context, geofenceEventsToBeNotified: List<GeofenceEvent>) {
        if (geofenceEventsToBeNotified.isEmpty()) return

        // sortedWith is stable, so exits move to the front and the rest keep their order. For
        // example, [ENTRANCE A, EXIT B, DWELL C] becomes [EXIT B, ENTRANCE A, DWELL C].
        val orderedGeofenceEvents = geofenceEventsToBeNotified.sortedWith { event1, event2 ->
            compareEventsExitFirst(event1, event2)
        }

        // A failing handler is reported and logged but does not stop the submission job below.
        try {
            val notification = PilgrimSdkGeofenceEventNotification(orderedGeofenceEvents)
            val pollingHandler = services.components.notificationHandler
            pollingHandler.handleGeofenceEventNotification(context, notification)
        } catch (e: Exception) {
            services.errorReporter.reportException(e)
            services.components.crashReporter.logException(e)
            services.logger.log(LogLevel.ERROR, "There was an exception while handling a notification", e)
        }

        val geofenceEventsJson = Fson.toJson(orderedGeofenceEvents, object : TypeToken<List<GeofenceEvent>>() {})
        val geofenceEventsZipped = CompressionUtils.compress(geofenceEventsJson)
        // The job input is the Base64 of the compressed JSON. If compression gives null, no job is
        // enqueued and the events are only delivered locally.
        val eventsToSubmitBase64 = geofenceEventsZipped?.let { String(Base64Utils.encode(it)) }

        if (eventsToSubmitBase64 != null) {
            val geofenceEventSubmissionWork =
                WorkDefaults.configureRequest(OneTimeWorkRequest.Builder(GeofenceEventSubmissionJob::class.java))
            val geofenceEventData = WorkDefaults.configureData(
                Data.Builder()
                    .putString(
                        "geofence_events",
                        eventsToSubmitBase64
                    ), 0L, 1
            )
                .build()
            geofenceEventSubmissionWork.setInputData(geofenceEventData)
            geofenceEventSubmissionWork.addTag("GeofenceEventSubmissionJob")
            val requestToEnque = geofenceEventSubmissionWork.build()
            // A plain enqueue is used, not unique work, so every update that produces events adds
            // its own submission job.
            WorkManager.getInstance(context).enqueue(requestToEnque)
        }
    }

    /**
     * Returns -1 when only the first event is EXIT, 1 when only the second is, and 0 otherwise,
     * which puts exits ahead of all other events.
     */
    private fun compareEventsExitFirst(event: GeofenceEvent, event1: GeofenceEvent): Int {
        if (event.geofenceEventType == GeofenceEventType.EXIT) return if (event1.geofenceEventType == GeofenceEventType.EXIT) 0 else -1
        return if (event1.geofenceEventType == GeofenceEventType.EXIT) 1 else 0
    }

    /**
     * Event states are dropped after the swap, so the new geofences start with no previous state
     * and the next inside fix produces ENTRANCE.
     */
    internal fun replaceGeofences(geofenceList: List<Geofence>) {
        val eventTable = services.database.getTable(GeofenceEventTable::class.java)
        val geofenceTable = services.database.getTable(GeofenceTable::class.java)
        geofenceTable.deleteAll() // this is now empty
        geofenceTable.insertAll(geofenceList) // we insert new ones to the db
        eventTable.deleteAll() // drop the stored events
    }

    /**
     * Deleting before inserting keeps a single state per geofence id and venueId, which
     * detectGeofenceEvents reads back with firstOrNull.
     */
    fun recordGeofenceEvent(geofenceEventType: GeofenceEventType, geofence: Geofence, foursquareLocation: FoursquareLocation) {
        val eventTable = services.database.getTable(GeofenceEventTable::class.java)
        eventTable.deleteEvents(geofence.id, geofence.venueId)
        val geofenceState = GeofenceState(geofence.id, geofence.name, geofence.venueId, geofenceEventType, geofence.type, foursquareLocation.time, foursquareLocation)
        eventTable.insert(geofenceState)
    }
}
