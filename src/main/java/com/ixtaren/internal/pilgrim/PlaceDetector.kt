/*
 * Turns each incoming location fix into place-detection work, and stores activity-transition
 * events as timestamped trail points. onLocation checks the preference switch, then runs
 * processLocation under a lock. processLocation tunes polling to the battery and runs the speed
 * strategy, which decides an "exit", "stop" or no trigger. It records the fix and hands any
 * trigger to the visit handler, or else retries a stored visit that lacks a visit id. It then
 * prunes old rows and, about every two days, relearns regions. initialize must run first, because
 * it sets the context and visit handler that processLocation reads.
 */
package com.ixtaren.internal.pilgrim

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import app.log.PilgrimLogger2
import app.sdk.model.LocationTrailPoint
import app.sdk.model.PilgrimSdkOptions
import app.sdk.model.TransitionActivityTrailPoint
import pilgrim.sdk.core.location.LocationMatcher
import app.sdk.core.util.compat.PendingIntentFlags
import pilgrim.sdk.core.data.db.StopRegionStore
import pilgrim.sdk.core.errors.NetworkException
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.db.tables.ActivityTable
import com.ixtaren.internal.data.db.tables.ActivityTransitionTable
import com.ixtaren.internal.data.db.tables.BackfillTable
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.data.db.tables.RegionTable
import com.ixtaren.internal.data.db.tables.VisitTable
import com.ixtaren.internal.network.ApiClient
import com.ixtaren.internal.network.motion.MotionLogRepository
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.util.ExceptionUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.util.LocationUtils2
import com.ixtaren.internal.util.TrailDataUtils
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimSdkBackfillNotification
import com.ixtaren.pilgrim.Visit
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import java.text.DateFormat
import java.util.ArrayList
import java.util.concurrent.TimeUnit

internal class PlaceDetector(private val services: PilgrimServices) : LocationFeature, MotionFeature {

    private val motionLogRepository: MotionLogRepository = services.motionLogRepository()
    private val logWriter: PilgrimLogger2 = services.logger()
    private val settings: ConfigChangeDetector = services.configChangeDetector()
    private val prefs: PilgrimPreferences = services.preferences()
    private val apiClient: ApiClient = services.apiClient()
    private val tableProvider: StopRegionStore = services.stopRegionStore()
    private val notifier: PilgrimSdkOptions = services.sdkOptions()
    private val errorReporter: PilgrimErrorReporter = services.errorReporter()
    private val tag = "placeDetection"
    /**
     * Serializes processLocation across concurrent onLocation calls, so the mall trail, the
     * shared-preference counters and the speed-strategy state are never updated by two fixes at
     * once; onActivityTransition does not take it.
     */
    private val lock = Any()

    /**
     * Mall-mode trail kept in memory between fixes. processLocation adds points only while mall
     * mode is on and fewer than 360 are held. It empties the trail after an upload attempt,
     * whether that attempt succeeds or fails.
     */
    private val locationTrail = ArrayList<LocationTrailPoint>()
    /**
     * Captured from the current visit when the first trail point is added, sent with the trail and
     * reset to null together with it.
     */
    private var lastVisitId: String? = null

    /**
     * Set only by initialize. The end of processLocation uses this field, not its context
     * parameter, to save the current visit and the learned regions, so a fix arriving before
     * initialize fails there.
     */
    private lateinit var context: Context
    private lateinit var engine: PilgrimEngine

    /**
     * Receives the "exit" and "stop" triggers from processLocation; initialize creates it as a
     * VisitManager bound to the services' visit listener.
     */
    private lateinit var visitChangeHandler: VisitChangeHandler

    override fun onEngineStopped(context: Context) {
    }

    override fun onStart() {
    }

    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        services.logger().logMessage(LogLevel.DEBUG, "Initializing Place Detection")
        this.context = context
        this.engine = engine
        this.visitChangeHandler = VisitManager(context, services, services.visitListener())
    }

    /**
     * Only ENTER transitions become trail points; every other transition type maps to null and is
     * dropped by filterNotNull. An activity type that no MotionType matches is logged and stored
     * as UNKNOWN rather than discarded.
     */
    override fun onActivityTransition(context: Context, result: ActivityRecognitionResult?, activityTransition: ActivityTransitionResult, wakeupSource: BackgroundWakeupSource, needsEngineRestart: PilgrimEngine.RestartFlag) {
        val retMotions =
                activityTransition.transitionEvents.map { event ->
                    var motion: TransitionActivityTrailPoint? = null
                    if (event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                        val activityType = event.activityType
                        val motionType = GoogleMotionReading.MotionType.values().firstOrNull { it.detectedActivityType == activityType }
                                ?: GoogleMotionReading.MotionType.UNKNOWN
                        if (motionType == GoogleMotionReading.MotionType.UNKNOWN) {
                            FsLog.e("GoogleMotionReading", "Encountered unknown motion type with int: $activityType")
                        }
                        // Converts the event's boot-relative time to wall-clock time by
                        // subtracting its age from now: with elapsedRealtime at 50,000 ms and
                        // elapsedRealTimeNanos at 45,000,000,000 (45,000 ms), the age is 5,000 ms,
                        // so the stamp is currentTimeMillis minus 5,000.
                        val timeStamp = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(event.elapsedRealTimeNanos))
                        motion = TransitionActivityTrailPoint(timeStamp, motionType.name)
                        services.logger().logMessage(LogLevel.DEBUG, "Transition Activity event: ${motionType.name}\n" +
                                "Delay: ${TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(event.elapsedRealTimeNanos))}secs")
                    }
                    motion
                }.filterNotNull()

        // Called even when no ENTER events were present, in which case the list passed is empty.
        services.stopRegionStore().table(ActivityTransitionTable::class.java).insertAll(retMotions)
    }

    /**
     * Builds one log entry per fix and persists it on every path: after normal processing, after a
     * caught exception, and when detection is switched off.
     */
    override fun onLocation(context: Context, newLocation: FoursquareLocation, wakeupSource: BackgroundWakeupSource, needsEngineRestart: PilgrimEngine.RestartFlag) {
        val logEntry = logWriter.createLogEntry(context)

        val shouldRunPlaceDetection = prefs.isEnabled()

        if (shouldRunPlaceDetection) {
            try {
                // Exceptions from processLocation are reported and written into the log entry
                // instead of propagating, so the entry below is still persisted.
                synchronized(lock) { processLocation(context, newLocation, logEntry, wakeupSource, needsEngineRestart) }
            } catch (t: Exception) {
                errorReporter.reportException(t)
                logEntry.addNote("Error: ${ExceptionUtils.getStackTraceString(t)}")
            }
        } else {
            logEntry.addNote("Radar is off, will not run.")
            // With detection switched off, broadcasts to the boot receiver with the register extra
            // set to false. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // refreshes its extras on each call.
            val intent = Intent(context, ReceiverPilgrimBootFire::class.java)
            intent.putExtra("PilgrimBootService.EXTRA_REGISTER", false)
            try {
                PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.withSdkFlags(PendingIntent.FLAG_UPDATE_CURRENT)).send()
            } catch (e: PendingIntent.CanceledException) {
                FsLog.e("PilgrimEngine", "Error sending pilgrimbootservice broadcast " + e.message)
            }
        }

        // The restart flag is only noted here; processLocation sets it from its battery and
        // polling checks.
        if (needsEngineRestart.isRestartRequested) {
            logEntry.addNote("Will restart radar service to implement updated attributes.")
        }

        logEntry.addNote("Finishing up work at: " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(System.currentTimeMillis()))
        logWriter.persistLogEntry(logEntry)
    }

    /**
     * Runs the whole pipeline for one fix. The order matters: the polling interval is adjusted,
     * then motion state is decided, then the fix is stored, the trigger is dispatched, settings
     * are saved, and old data is pruned.
     */
    private fun processLocation(context: Context, location: FoursquareLocation, logEntry: PilgrimLogEntry, wakeupSource: BackgroundWakeupSource, engineRestartFlag: PilgrimEngine.RestartFlag) {
        val authorization = services.locationFetcher().locationAuthorization(context)
        // A fix with accuracy of 500 m or worse is stored as unused and processing stops here. No
        // restart is requested, settings are not saved, and no pruning happens for that fix.
        if (location.accuracy >= 500f) {
            logEntry.addNote("The hacc was too high, ignoring location " + location.accuracy)
            saveLocation(location, null, wakeupSource, authorization)
            return
        }

        // Fixes from the future or older than two minutes are only noted in the log and are still
        // processed normally.
        if (location.time > System.currentTimeMillis()) {
            logEntry.addNote("The location is from the future! " + LocationUtils2.describe(location))
        } else if (System.currentTimeMillis() - location.time > TimeUnit.MINUTES.toMillis(2)) {
            logEntry.addNote("This location is more than 2 minutes old, why did we get it? " + LocationUtils2.describe(location))
        }

        // Adjust the polling rate to the battery state.
        val locationValidator = LocationValidator(context, settings, location)
        val batteryLevel = locationValidator.batteryLevel()
        val isBatteryOk = locationValidator.isBatteryOk()
        var configurationUpdated = false
        // With a healthy battery and a server stop-detect config present, there are two cases. If
        // the interval already equals the server sample rate, only the fastest interval is forced
        // to 60 s. Otherwise, a "lowbattery" reason restores the server rate; "serversleeprequest"
        // or any other reason leaves the interval unchanged.
        if (isBatteryOk) {
            val local = settings.stopDetect()
            if (local != null) {
                if (settings.pollingIntervalSeconds() == local.sampleRateInSeconds) {
                    logEntry.addNote("Battery looks ok and sample rate matches server requested rate [" + local.sampleRateInSeconds + " s].")
                    if (local.fastestIntervalInSeconds != 60L) {
                        // Make sure the fastest interval matches the operation mode.
                        local.fastestIntervalInSeconds = 60
                        logEntry.addNote("Fastest Interval doesnt match expected. ${local.fastestIntervalInSeconds} vs 60")
                        configurationUpdated = true
                    }
                } else {
                    val reason = settings.pollingReason()

                    if (reason == "lowbattery") {
                        logEntry.addNote("Battery is in decent shape now, resuming normal sample rate [ ${local.sampleRateInSeconds} s].")
                        settings.setPollingInterval(local.sampleRateInSeconds, "normal")
                        local.fastestIntervalInSeconds = 60
                        configurationUpdated = true
                    } else if (reason == "serversleeprequest") {
                        // A server requested sleep keeps its sample rate.
                    }
                }
            }
        } else {
            // On low battery the interval drops to 600 s with reason "lowbattery" only once. Later
            // fixes at 600 s just log, so configurationUpdated stays false and no repeated restart
            // is requested.
            if (settings.pollingIntervalSeconds() != 600L) {
                logEntry.addNote("Low battery detected, dropping to 600 second polling intervals.")
                settings.setPollingInterval(600L, "lowbattery")
                val localSettings = settings.stopDetect()
                localSettings?.fastestIntervalInSeconds = 600
                configurationUpdated = true
            } else {
                logEntry.addNote("Still in a low battery state, still using long polling intervals to save power [ 600s].")
            }
        }
        // The restart request is true only when this fix changed the polling interval or the
        // fastest interval.
        engineRestartFlag.requestRestart(configurationUpdated)

        val speedStrategyProvider = services.speedStrategyProvider()
        settings.stopDetectionAlgorithm()
        val speedDetectionStrategy: BaseSpeedStrategy = speedStrategyProvider.strategy(context)

        // The status and previous motion state are read before update runs, so the comparisons
        // below describe the transition caused by this fix.
        val status = speedDetectionStrategy.locationStatus(location, services)
        val previousState = speedDetectionStrategy.motionState()

        var trigger: String? = null

        // Speed and geofence logic run only for a valid status while LocationFetcher.isGpsEnabled(context)
        // holds. Otherwise the fix is saved as unused for speed and the trigger stays null.
        if (status.isValid && LocationFetcher.isGpsEnabled(context)) {

            // The strategy state is persisted right after the update, before any trigger logic, so
            // the next fix starts from this fix's motion state even if later steps throw.
            speedDetectionStrategy.update(location, null, motionLogRepository.latest(), services)
            speedDetectionStrategy.saveState(context, logWriter)

            // Assumes update always leaves a current location after a valid fix; a null here
            // throws and is caught by onLocation.
            val currentLocation = speedDetectionStrategy.currentLocation()!!
            val newState = speedDetectionStrategy.motionState()

            // In mall mode, the first stopped-to-moving change counts as an exit at once, and the
            // geofence and stop-timer checks below are skipped.
            if (settings.isMallMode() && previousState == BaseSpeedStrategy.MotionState.STOPPED && newState == BaseSpeedStrategy.MotionState.MOVING) {
                logEntry.addNote("In mall mode, this is next moving state after stop")
                trigger = "exit"
            } else {
                val geofence = settings.stopRegion()

                // The two outside checks differ only in the factor passed, 1.0 or 2.0. The 1.0
                // result yields an exit only together with motion in either state, while the 2.0
                // result yields an exit on its own.
                val outsideGeofence = LocationUtils2.isOutside(currentLocation, 1.0, geofence, settings)
                val movingButInGeofence = (newState.isMoving || previousState.isMoving) && outsideGeofence
                val stillOutsideGeofence = LocationUtils2.isOutside(currentLocation, 2.0, geofence, settings)

                var justLeftGeofence = false

                val timeStamp = currentLocation.time
                val currentlyMoving = newState.isMoving

                // Moving clears the stopped-exit timer. While stopped outside the region, the
                // first such fix stores its time. A later stopped fix at least 10 minutes after
                // that time clears the timer and sets justLeftGeofence. For example, stored
                // 1,000,000 ms, fix at 1,600,000 ms, which meets 1,000,000 + 600,000, so a "stop"
                // trigger follows.
                if (currentlyMoving) {
                    prefs.setStoppedExitTime(-1L)
                } else {
                    val waitForStop = prefs.sharedPreferences().getLong("pilgrimsdk_stopped_exit_time", -1L)
                    val alreadyStored = waitForStop != -1L

                    if (outsideGeofence && newState == BaseSpeedStrategy.MotionState.STOPPED && !alreadyStored) {
                        prefs.sharedPreferences().edit().putLong("pilgrimsdk_stopped_exit_time", timeStamp).apply()
                    }

                    if (alreadyStored && timeStamp.compareTo(waitForStop + TimeUnit.MINUTES.toMillis(10L))
                            >= 0 && newState == BaseSpeedStrategy.MotionState.STOPPED) {
                        prefs.setStoppedExitTime(-1L)
                        justLeftGeofence = true
                    }
                }

                // Precedence: the ten-minute stop wins over an exit. An exit comes next, then
                // staying silent while a region is monitored, then moving. A "stop" trigger from a
                // plain stopped state fires only when the previous state was not already stopped.
                if (justLeftGeofence) {
                    trigger = "stop"
                } else if (movingButInGeofence || stillOutsideGeofence) {
                    if (newState == BaseSpeedStrategy.MotionState.STOPPED) {
                        logEntry.addNote("Device exited and stopped at the same time. Needs a forced stop trigger.")
                    }
                    logEntry.addNote("We have exited a geofence!")
                    trigger = "exit"
                } else if (settings.stopRegion() != null) {
                    logEntry.addNote("We are currently in a geofence. Not doing anything till an exit!")
                } else if (newState == BaseSpeedStrategy.MotionState.MOVING) {
                    logEntry.addNote("We are moving, won't ping server until we stop moving.")
                } else if (newState == BaseSpeedStrategy.MotionState.STOPPED) {
                    // We are in an updated stoppped state
                    if (newState != previousState) {
                        trigger = "stop"
                    } else {
                        logEntry.addNote("Last motion state was also [stop], so don't need to ping server.")
                    }
                }
            }

            if (speedDetectionStrategy.motionState().isMoving && !previousState.isMoving) {
                // Going to a moving state.
                logEntry.addNote("Going to the moving state. Speed is " + speedDetectionStrategy.speed() +
                        " and the current threshold is " + settings.stopDetect()?.highThres)
            }

            // Speeds above 10000 are only logged with the last locations; they still take part in
            // the trigger decision above.
            if (speedDetectionStrategy.speed() > 10000) {
                logEntry.addNote("Speed is crazy high, these were the last two locations: ")
                logEntry.addNote(speedDetectionStrategy.lastLocations())
            }

            val locationTable = tableProvider.table(LocationTable::class.java)
            // Motion logs are attached only to stop samples, unless settings.motionLogsOnEverySample() asks for them on
            // every sample.
            val motionLogs = if ("stop" == trigger || settings.motionLogsOnEverySample())
                motionLogRepository.recentReadings(location.time)
            else
                null

            // Stores the fix with its trigger and true for the flag that saveLocation passes as
            // false for rejected fixes.
            locationTable.insert(location, motionLogs, trigger, null, true, wakeupSource, authorization)

            val regionTable = tableProvider.table(RegionTable::class.java)
            val timeSinceLastRegionUpdate = System.currentTimeMillis() - regionTable.newestTime()
            // Adds a region-learning sample at most about once every 15 minutes, measured from the
            // newest row in the region table.
            if (TimeUnit.MILLISECONDS.toMinutes(timeSinceLastRegionUpdate) >= 15) {
                regionTable.insert(location)
            }

            // When collection is enabled, the trail grows during mall mode up to 360 points;
            // beyond that, points are silently skipped. The trail is sent only after mall mode
            // ends. A failed send is reported and the points are still discarded in finally.
            if (settings.isEnabled("collectMallModeTrails")) {
                if (settings.isMallMode() && locationTrail.size < 360) {
                    if (locationTrail.isEmpty()) {
                        Visit.getCurrentVisit(context)?.let { lastVisitId = it.pilgrimVisitId }
                    }
                    val mLogEntries = motionLogRepository.recentReadings(location.time)
                    locationTrail.add(LocationTrailPoint(location, trigger, mLogEntries, null, true, wakeupSource, authorization))
                    logWriter.logMessage(LogLevel.DEBUG, "Adding point to mall location trail list: " + locationTrail.size + " points")
                } else if (!settings.isMallMode() && locationTrail.isNotEmpty()) {
                    logWriter.logMessage(LogLevel.DEBUG, "Sending complete mall location trail to server.")
                    try {
                        val locationTrailForDataCollection = TrailDataUtils.pointsUsedForSpeed(settings, locationTrail)
                        apiClient.sendMultiStopTrail(locationTrail[0].location, lastVisitId, locationTrailForDataCollection)
                    } catch (throwable: Exception) {
                        errorReporter.reportException(throwable)
                        logWriter.logMessage(LogLevel.DEBUG, "Multi-stop endpoint request FAILED.")
                    } finally {
                        locationTrail.clear()
                        lastVisitId = null
                    }
                }
            }

        } else {
            // Fixes that fail the sanity checks, or arrive while GPS is off, are stored as unused
            // and leave the trigger null. The note is written only when GPS is on, so GPS-off
            // fixes are not logged here.
            saveLocation(location, null, wakeupSource, authorization)
            val gpsIsOn = LocationFetcher.isGpsEnabled(context)
            if (gpsIsOn) {
                logEntry.addNote("Not using this location for speed - " + status.name + ". It failed the sanity checks. " + LocationUtils2.describe(location) + ".")
            }
        }

        logEntry.setLocationInfo(location)
        // "sample" is recorded as the motion status whenever no trigger was produced.
        logEntry.setMotionStatus(trigger ?: "sample", speedDetectionStrategy.speed(), speedDetectionStrategy.motionState().toString(), speedDetectionStrategy.algorithm().toString())
        logEntry.setBatteryLevel(batteryLevel)

        // An exit with no stored current visit clears the monitored stop region, so later fixes
        // are not held back by the "in a geofence" branch.
        if ("exit" == trigger) {
            val visit = Visit.getCurrentVisit(context)
            if (visit != null) {
                visitChangeHandler.onUserDeparted(visit, location, tag, logEntry)
            } else {
                logWriter.logMessage(LogLevel.DEBUG, "User exited but their current visit was corrupted.")
                logEntry.addNote("The current visit is null?")
                settings.setStopRegion(null)
            }
        } else if ("stop" == trigger) {
            visitChangeHandler.onUserStopped(location, logEntry, engineRestartFlag, StopDetectionAlgorithm.EMA)

        } else if (speedDetectionStrategy.motionState() == BaseSpeedStrategy.MotionState.STOPPED) {
            val visit = Visit.getCurrentVisit(context)

            if (visit != null && visit.pilgrimVisitId.isNullOrEmpty()) {
                // The current visit is missing its Pilgrim visit id

                val sample = visit.location
                logEntry.addNote("Attempting to fill in a failed stop")

                // Retries and the first-failure time persist in preferences across fixes. With
                // retries above zero, a new search waits until the backoff computed from them has
                // passed; with zero retries, the search runs at once.
                var retries = prefs.sharedPreferences().getInt("pilgrimsdk_failed_request_retries", 0)
                val lastRetryTime = prefs.failedRequestSubmitTime()

                try {
                    // Check if we need to do our exponential backoff
                    if (retries > 0 && !services.dateTimeUtils().hasNowPassedExponentialBackoff(System.currentTimeMillis(), lastRetryTime, retries)) {
                        logEntry.addNote("Failed stop filling is attempting too soon")
                        logEntry.addNote("  Next time: " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(prefs.failedRequestSubmitTime()))
                    } else {
                        var type = visit.type

                        // A visit stored with type NONE is searched as UNKNOWN.
                        if (type === LocationType.NONE) {
                            type = LocationType.UNKNOWN
                        }

                        val algo = settings.stopDetectionAlgorithm()

                        val arrivalResp = apiClient.pilgrimSearch(sample, isBatteryOk, logEntry, type, false)
                        val venueId = arrivalResp.response()?.pilgrimVisitId
                        if (!venueId.isNullOrEmpty()) {
                            logWriter.logMessage(LogLevel.DEBUG, "Filled in info at your current stop")
                            logEntry.addNote("Filling in the info on a failed stop")
                            val search = arrivalResp.response()
                            if (search != null) {
                                if (search.userState != null) {
                                    // Throws if no engine instance exists; the catch below then
                                    // counts it as a non-network failure.
                                    val engine = PilgrimEngine.getInstance() ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
                                    val userStateFeature = engine.getFeature(UserStateFeature::class.java)
                                    userStateFeature?.handleUserStateResponse(context, search.userState, sample)
                                }

                                // The rebuilt visit keeps arrival, location, wifi and state
                                // provider from the stored visit, and takes the id, venue, type,
                                // confidence, alternatives and segments from the search response.
                                val filledVisit = Visit(search.pilgrimVisitId!!, search.topVenue, search.locationType(), visit.arrival, search.confidence(), visit.location,
                                        visit.wifi, search.otherPossibleVenues, algo, search.segments, visit.stateProvider)

                                Visit.saveCurrentVisit(context, filledVisit)
                                notifier.notificationHandler.handleBackfillVisit(context, PilgrimSdkBackfillNotification(filledVisit))

                                // Clear retries
                                prefs.setFailedRequestRetries(0)
                                // Success resets both the retry count and the first-failure time,
                                // so the next failed stop starts backoff from zero.
                                prefs.setFailedRequestSubmitTime(0L)
                            }
                        } else {
                            // An empty visit id in the response counts as a failure. The first one
                            // records the failure time, and each one increments the stored count,
                            // for example 2 becomes 3.
                            if (retries == 0) {
                                // If this is the first time we've failed, save this first time
                                prefs.setFailedRequestSubmitTime(System.currentTimeMillis())
                            }
                            prefs.setFailedRequestRetries(++retries)
                        }
                    }
                } catch (e: Exception) {
                    // Network errors do not count towards the retries.
                    if (e !is NetworkException) {
                        if (retries == 0) {
                            // If this is the first time we've failed, save this first time
                            prefs.setFailedRequestSubmitTime(System.currentTimeMillis())
                        }

                        // Increment retries
                        prefs.setFailedRequestRetries(retries + 1)
                    }

                    logEntry.addNote("Could not fill in the failed stop: ")
                    logEntry.addNote("  Error: " + e.message)
                    logEntry.addNote("  Attempts: " + prefs.sharedPreferences().getInt("pilgrimsdk_failed_request_retries", 0))
                    logEntry.addNote("  Next time: " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(prefs.failedRequestSubmitTime()))
                }
            }
        }

        // Lastly, save our current state for next time
        settings.save(context)

        // Builds a one-note summary of the previous and current state, the trigger if any, the
        // current visit's venue name or type, and the monitored region's centre.
        val sb = StringBuilder()

        sb.append("Previous State: " + previousState).append('\n')
                .append("Current State: " + speedDetectionStrategy.motionState()).append('\n')

        if (trigger != null) {
            sb.append("Trigger: " + trigger).append('\n')
        }
        val currentVisit = Visit.getCurrentVisit(context)
        sb.append("Current Visit: ")
        if (currentVisit != null) {
            if (currentVisit.venue == null) {
                // No venue, just show type
                sb.append(currentVisit.type.toString())
            } else {
                // Venue exists, show name of venue
                sb.append(currentVisit.venue?.name)
            }
            sb.append('\n')
        } else {
            sb.append("None")
                    .append("\n")
        }

        val currentRegion = settings.stopRegion()
        if (currentRegion != null) {
            sb.append("Currently monitoring region around: " + currentRegion.lat +
                    ", " + currentRegion.lng)
        } else {
            sb.append("Not monitoring a region")
        }

        logEntry.addNote(sb.toString())

        // Location, activity and backfill rows older than 24 hours are pruned on every processed
        // fix.
        val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

        tableProvider.table(LocationTable::class.java).deleteOlderThan(oneDayAgo)
        tableProvider.table(ActivityTable::class.java).deleteOlderThan(oneDayAgo)
        tableProvider.table(BackfillTable::class.java).deleteOlderThan(oneDayAgo)

        val visitTable = tableProvider.table(VisitTable::class.java)
        visitTable.saveCurrentVisit(this.context, prefs)

        val regionTable = tableProvider.table(RegionTable::class.java)
        // toDays truncates, so regions are relearned only after at least two full days: 47 hours
        // gives 1 and is skipped, 48 hours gives 2. A missing timestamp defaults to 0 and triggers
        // learning. The region samples are deleted after learning.
        val timeSinceLastRegionScan = System.currentTimeMillis() - prefs.sharedPreferences().getLong("last_regions_update", 0)
        if (TimeUnit.MILLISECONDS.toDays(timeSinceLastRegionScan) > 1) {
            val regions = LocationMatcher.learnRegions(regionTable.all())
            LocationMatcher.saveRegions(this.context, regions)
            prefs.sharedPreferences().edit().putLong("last_regions_update", System.currentTimeMillis()).apply()
            regionTable.deleteAll()
        }
    }

    /**
     * Stores a fix marked unused, with no trigger; motion readings are attached only when the
     * every-sample setting is on.
     */
    private fun saveLocation(location: FoursquareLocation, motionReading: GoogleMotionReading?, wakeupSource: BackgroundWakeupSource, authorization: LocationAuthorization) {
        tableProvider.table(LocationTable::class.java)
                .insert(location, if (settings.motionLogsOnEverySample()) motionLogRepository.recentReadings(location.time) else null, null, null, false, wakeupSource, authorization)
    }


    /**
     * Always reports enabled; whether detection runs is decided per fix by the preference check in
     * onLocation.
     */
    override fun isEnabled(): Boolean {
        return true
    }

}
