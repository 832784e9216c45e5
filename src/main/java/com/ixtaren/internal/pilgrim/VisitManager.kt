/*
 * Turns location changes into visits. onUserStopped asks the server's search endpoint what the
 * stop is and builds a Visit from the answer, or builds a bare local Visit when the request fails
 * with a network error. onUserDeparted sends the finished visit to the server, which can answer
 * that the user never left. Both paths apply server directives such as shutdown, sleep, config and
 * user state, notify the VisitListener, and then save or clear the current visit. They share the
 * next ping, stop region and sleep time held in ConfigChangeDetector, and the trail counters in
 * preferences that resetStopState clears.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.extensions.getResponseOrThrow
import com.ixtaren.api.extensions.logHttpError
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.StopRegion
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.db.tables.PendingVisitsTable
import com.ixtaren.internal.network.ApiClient
import com.ixtaren.internal.network.ApiResponse
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.util.LocationUtils2
import com.ixtaren.internal.util.TrailDataUtils
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.Visit
import pilgrim.sdk.core.location.LocationMatcher
import app.sdk.core.util.compat.PendingIntentFlags
import pilgrim.sdk.core.data.db.StopRegionStore
import pilgrim.sdk.core.errors.NetworkException
import app.log.PilgrimLogger2
import app.visit.notify.VisitListener
import java.util.concurrent.TimeUnit

class VisitManager(
    private val context: Context,
    private val services: PilgrimServices,
    private val visitNotifier: VisitListener
) : VisitChangeHandler {
    private val apiClient: ApiClient = services.apiClient()
    private val engineState: ConfigChangeDetector = services.configChangeDetector()
    private val preferences: PilgrimPreferences = services.preferences()
    private val logger: PilgrimLogger2 = services.logger()
    private val errorReporter: PilgrimErrorReporter = services.errorReporter()
    private val stopRegionStore: StopRegionStore = services.stopRegionStore()

    override fun onUserStopped(
        newLocation: FoursquareLocation,
        logItem: PilgrimLogEntry,
        needEngineRestart: PilgrimEngine.RestartFlag,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Visit? {
        // Any exception other than NetworkException leaves visit null, so the caller gets null and
        // nothing is notified or saved.
        var visit: Visit? = null
        // This stays null on the fallback path when pilgrimSearch itself throws, but is already
        // set if the error comes later from processSearchResponse.
        var pilgrimResponse: FoursquareType? = null

        val locationValidator = LocationValidator(context, engineState, newLocation)
        val currentType = locationValidator.locationType()

        logger.log(LogLevel.DEBUG, "User stopped. Getting the visit.")
        // The algorithm is recorded before the request, so engine state holds it even when the
        // search fails.
        engineState.setStopDetectionAlgorithm(stopDetectionAlgorithm)

        try {
            val apiResponse = apiClient.pilgrimSearch(
                newLocation,
                locationValidator.searchInput(),
                logItem,
                currentType,
                false,
                stopDetectionAlgorithm
            )
            pilgrimResponse = apiResponse.response()
            visit = processSearchResponse(
                context,
                apiResponse,
                newLocation,
                logItem,
                stopDetectionAlgorithm,
                needEngineRestart
            )
        } catch (ex: Exception) {

            if (ex is NetworkException) {
                logHttpError(logItem, ex)
                errorReporter.reportException(ex)

                logItem.addNote("Error hitting pilgrim search so creating an empty current visit with default fence for exits")
                // This is the fallback visit, with no id or venue. A HOME or WORK type from the
                // local validator is kept with Confidence.HIGH, so HOME gives HOME/HIGH, while any
                // other type gives NONE/NONE.
                visit = Visit(
                    null,
                    null,
                    currentType.takeIf { it.isHomeOrWork() } ?: LocationType.NONE,
                    newLocation.time,
                    if (currentType.isHomeOrWork()) Confidence.HIGH else Confidence.NONE,
                    newLocation,
                    services.visitDetails().current(),
                    emptyList(),
                    stopDetectionAlgorithm,
                    emptyList(),
                    null
                )

                // A stop region is built from local state so that an exit can still be detected
                // without a server answer.
                val nextPing = LocationUtils2.createNextPing(
                    engineState,
                    newLocation
                )
                engineState.setNextPing(nextPing)
                engineState.setStopRegion(nextPing.stopRegion())
            }
        }

        visit?.apply {
            // Saving happens after notification so that the stored visit carries the
            // sentArrivalTrigger result.
            sentArrivalTrigger = visitNotifier.notifyVisit(
                context,
                this,
                newLocation,
                logItem,
                pilgrimResponse as BasePilgrimResponse?
            )
            Visit.saveCurrentVisit(context, this)
        }

        return visit
    }

    override fun onUserDeparted(
        departingVisit: Visit,
        newLocation: FoursquareLocation,
        providerName: String,
        logItem: PilgrimLogEntry
    ): Boolean {
        // A failed match becomes null, which makes stillAtVenue below false and forces a server
        // call.
        val lastKnownLocation = try {
            LocationMatcher.match(context, newLocation)
        } catch (ex: Exception) {
            null
        }

        logger.log(LogLevel.DEBUG, "The user has departed their current visit.")
        departingVisit.apply {
            departure = newLocation.time
            // An existing stateProvider is kept; providerName only fills an empty one.
            if (stateProvider == null) {
                stateProvider = providerName
            }
        }
        // Only IllegalAccessException clears this flag. Network and other errors still count as
        // success, so the listener is notified with a null stopState.
        var departureSuccess = true
        var stopState: BasePilgrimResponse? = null

        // Let's not notify that the user stopped at home or work
        var stillAtVenue = departingVisit.type.isHomeOrWork() &&
                lastKnownLocation?.locationType() == departingVisit.type
        // Example: departing visit WORK and the matcher reports WORK, so the server call and the
        // departure notification are skipped.
        if (stillAtVenue) {
            logItem.addNote("Still at your home or work venue")
        }

        if (!stillAtVenue) {
            try {
                val apiResponse = apiClient.sendVisit(
                    newLocation,
                    departingVisit,
                    null,
                    true,
                    engineState.isEnabled("collectCarrierId"),
                    providerName
                )
                // The server's isStillAtVenue can turn a local departure back into staying put.
                stillAtVenue = processDepartureResponse(
                    context,
                    departingVisit,
                    apiResponse,
                    logItem,
                    newLocation
                )

                // If processDepartureResponse throws, this is never reached and stopState stays
                // null.
                stopState = apiResponse.response()
            } catch (ex: Exception) {
                logger.log(LogLevel.ERROR, "Something went wrong during visit departure.")
                logHttpError(logItem, ex)
                if (ex is IllegalAccessException) {
                    departureSuccess = false
                    logger.log(
                        LogLevel.DEBUG,
                        "Your consumer is not authorized to use the Pilgrim SDK"
                    )
                    resetStopState()
                }
                errorReporter.reportException(ex)
                // Every failed send, including an unauthorized one, queues the visit and location
                // in PendingVisitsTable.
                services.stopRegionStore().table(
                    PendingVisitsTable::class.java
                ).addPendingVisit(departingVisit, newLocation)
            }
        }

        if (departureSuccess && !stillAtVenue) {
            visitNotifier.notifyVisit(context, departingVisit, newLocation, logItem, stopState)
        }

        // The user is treated as still there: stop time goes to -1, a new stop region is set
        // around newLocation, and the visit is saved again. False tells the caller that no
        // departure happened.
        if (stillAtVenue) {
            logger.log(LogLevel.DEBUG, "Still at the previous location")
            logItem.addNote("Server thinks you are still at the same visit. Re-establishing stop region.")
            preferences.setStopTime(-1)

            // Re-establish the stop region around the new location and keep the current visit.
            val nextPing = LocationUtils2.createNextPing(
                engineState,
                newLocation
            )
            engineState.setNextPing(nextPing)
            engineState.setStopRegion(nextPing.stopRegion())
            Visit.saveCurrentVisit(context, departingVisit)
            return false
        } else {
            // On a real departure the current visit and stop region are both cleared and true is
            // returned.
            Visit.clearVisit(context)
            engineState.setStopRegion(null as StopRegion?)
        }
        return true
    }

    /**
     * Exceptions here, including from getResponseOrThrow, propagate to onUserStopped's catch,
     * where only NetworkException gets a fallback visit.
     */
    private fun processSearchResponse(
        context: Context,
        apiResponse: ApiResponse<PilgrimSearch>,
        location: FoursquareLocation,
        entry: PilgrimLogEntry,
        algorithm: StopDetectionAlgorithm,
        restartFlag: PilgrimEngine.RestartFlag
    ): Visit {
        val pilgrimSearchResponse = apiResponse.getResponseOrThrow(engineState, entry)
        // Processing continues after the stop, so a visit is still built and returned.
        if (pilgrimSearchResponse.needsShutdown()) {
            PilgrimSdk.stop(context)
        }
        // sleep is in seconds. Example: 300 sets sleepUntil to now + 300000 ms.
        if (pilgrimSearchResponse.sleep > 0) {
            entry.addNote("Server instructs us to sleep for [${pilgrimSearchResponse.sleep}s]")
            engineState.setSleepUntil(
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(
                    pilgrimSearchResponse.sleep
                )
            )
        }
        // The checksum is stored before the new notification config is handed to the handler.
        if (pilgrimSearchResponse.notificationConfig != null) {
            preferences.apply {
                sharedPreferences().edit().putString(
                    "notif_cfg_checksum",
                    pilgrimSearchResponse.notificationConfigChecksum
                ).apply()
            }
            services.notificationConfigHandler().update(
                context,
                pilgrimSearchResponse.notificationConfig
            )
        }
        if (pilgrimSearchResponse.pilgrimConfig != null) {
            // Setup a stopRegion so we can try to detect visits in the background
            val needEngineRestart = engineState.applyPilgrimConfig(
                context,
                pilgrimSearchResponse.pilgrimConfig,
                true
            )
            // restartFlag is the caller's out-value and takes whatever applying the server config
            // reports.
            restartFlag.set(needEngineRestart)

            if (needEngineRestart) {
                entry.addNote("Setup a stop region with radius: ${pilgrimSearchResponse.pilgrimConfig.nextPing?.stopRegion()?.radius} as directed by server response.")
            }
        }
        // Use the top venue and accuracy from the pilgrim response
        val venue = pilgrimSearchResponse.topVenue
        val locationType = pilgrimSearchResponse.locationType()
        val accuracy = pilgrimSearchResponse.confidence()
        val segments = pilgrimSearchResponse.segments


        // A missing engine instance throws IllegalStateException, while a missing UserStateFeature
        // is silently skipped.
        pilgrimSearchResponse.userState?.run {
            (PilgrimEngine.getInstance()
                ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim"))
                .getFeature(UserStateFeature::class.java)
                ?.handleUserStateResponse(context, this, location)
        }

        val visit = Visit(
            pilgrimSearchResponse.pilgrimVisitId,
            venue,
            locationType,
            location.time,
            accuracy,
            location,
            services.visitDetails().current(),
            pilgrimSearchResponse.otherPossibleVenues,
            algorithm,
            segments,
            null
        )

        // With the trail endpoint on, stop state is reset only if the trail upload succeeds;
        // otherwise it is reset at once.
        if (services.configChangeDetector().isEnabled("useTrailEndpoint")) {
            sendTrailData(visit.pilgrimVisitId)
        } else {
            resetStopState()
        }

        return visit
    }

    /**
     * Updates the visit in place from the server reply, applies shutdown and user-state
     * directives, and returns the server's isStillAtVenue verdict.
     */
    private fun processDepartureResponse(
        context: Context,
        visit: Visit,
        apiResponse: ApiResponse<PilgrimVisitResponse>,
        entry: PilgrimLogEntry,
        location: FoursquareLocation
    ): Boolean {
        val visitResponse = apiResponse.getResponseOrThrow(engineState, entry)
        entry.addNote("Successfully sent the stop to the server")
        visit.updateVisitWithResponse(visitResponse)


        if (visitResponse.needsShutdown()) {
            PilgrimSdk.stop(context)
        }
        visitResponse.userState?.run {
            (PilgrimEngine.getInstance()
                ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim"))
                .getFeature(UserStateFeature::class.java)
                ?.handleUserStateResponse(context, this, location)
        }

        if (services.configChangeDetector().isEnabled("useTrailEndpoint")) {
            sendTrailData(visit.pilgrimVisitId)
        } else {
            resetStopState()
        }
        return visitResponse.isStillAtVenue
    }

    /**
     * Sends the recent trail tagged with visitId. A null or empty trail sends nothing and leaves
     * stop state untouched.
     */
    private fun sendTrailData(visitId: String?) {
        try {
            // 24 * 60 = 1440 is the window passed to recentTrail.
            TrailDataUtils.recentTrail(services, 24 * 60)?.let { trail ->
                if (trail.isNotEmpty()) {
                    services.logger().write(LogLevel.DEBUG, "Sending trail data to server.")
                    val trailEndpointResponse = services.apiClient().sendTrail(
                        trail,
                        visitId,
                        services.configChangeDetector().isEnabled("collectCarrierId")
                    )
                    if (trailEndpointResponse.isSuccessful()) {
                        resetStopState()
                    }
                }
            }
        } catch (ex: Exception) {
            // Failures are reported and logged but not rethrown, so visit processing carries on.
            services.errorReporter().reportException(ex)
            services.logger().write(LogLevel.DEBUG, "Trail endpoint request FAILED.")
        }
    }

    /**
     * Zeros the trail timestamp and count and clears PendingIntentFlags for the stop region store.
     * It is called after a search or departure without the trail endpoint, after a successful
     * trail upload, and on an unauthorized departure.
     */
    private fun resetStopState() {
        preferences.setTrailTimestamp(0L)
        preferences.setTrailCount(0)
        PendingIntentFlags.clear(stopRegionStore)
    }
}
