/*
 * Fetches a fresh user state from the server when a new location is far enough from, and late
 * enough after, the last stored state. If no stored state exists, it fetches one at once. A
 * successful response is saved to a JSON file and its metadata goes into shared preferences. The
 * listener is notified only when the response matched a trigger. Failed requests are counted in
 * preferences, and exponential backoff spaces out the retries.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import app.log.PilgrimLogger2
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.LastKnownUserStateStore.loadUserState
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.FileUtils
import com.ixtaren.internal.util.LocationUtils
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdkUserStateNotification
import com.google.gson.reflect.TypeToken
import java.text.DateFormat
import java.util.concurrent.TimeUnit

internal class UserStateFeature : LocationFeature {
    private lateinit var services: PilgrimServices
    private lateinit var sdkPreferences: com.ixtaren.internal.pilgrim.PilgrimPreferences
    private lateinit var logger: PilgrimLogger2
    /**
     * Must run before processLocation, since the lateinit fields would otherwise throw on first
     * access.
     */
    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.services = services
        sdkPreferences = services.preferences()
        logger = services.logger()
    }

    override fun onPreferencesChanged() {
    }

    /**
     * Deletes the file that handleUserStateResponse writes.
     */
    override fun clearStoredState(context: Context) {
        FileUtils.delete(context, "user_state.json")
    }

    fun handleUserStateResponse(
        context: Context,
        response: UserStateResponse,
        newLocation: FoursquareLocation
    ) {
        val prefs = services.preferences()
        val payloadState = response.state
        // A response without state leaves the previously saved state file untouched.
        if (payloadState != null) {
            val lastKnownUserState = LastKnownUserState(response.state, newLocation)
            FileUtils.writeObject(
                context,
                "user_state.json",
                0,
                lastKnownUserState,
                TypeToken.get(LastKnownUserState::class.java)
            )
        }
        val metadata = response.metadata
        // Empty or missing metadata keeps whatever metadata was stored before.
        if (metadata != null && metadata.length > 0) {
            prefs.sharedPreferences().edit().putString("user_state_meta_data", metadata).apply()
        }
        val userState = response.state
        if (userState != null) {
            if (response.matchedTrigger) {
                val pilgrimSdkUserStateNotification =
                    PilgrimSdkUserStateNotification(userState, response.changeEvents)
                services.userState().listener()
                    .handleUserStateChange(context, pilgrimSdkUserStateNotification)
            }
        }
    }

    override fun processLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) {
        val lastKnownUserState: LastKnownUserState? = loadUserState(context)

        var triggerUserState = false
        // No stored state forces a request, so the first location after clearStoredState always
        // triggers.
        if (lastKnownUserState == null) {
            triggerUserState = true
        } else {
            val diffDistance: Float =
                LocationUtils.distanceBetween(lastKnownUserState.location, newLocation)
            val diffTime: Long =
                newLocation.time - lastKnownUserState.location.time
            val minDistance: Double = services.config().thresholds().minDistance()
            val minTime: Double = services.config().thresholds().minTime()
            // Both thresholds must be strictly exceeded. With minTime 60, the limit is 60000 ms,
            // so a far location only 45 s later does not trigger.
            if (diffDistance > minDistance && diffTime > minTime * TimeUnit.SECONDS.toMillis(1)) {
                triggerUserState = true
            }
        }

        if (triggerUserState) {
            val retries: Int = sdkPreferences.sharedPreferences().getInt(
                "pilgrimsdk_failed_user_state_request_retries",
                0
            )
            val submitTime: Long = sdkPreferences.sharedPreferences().getLong(
                "pilgrimsdk_failed_user_state_request_submit_time",
                0L
            )
            val minTime = services.config().thresholds().minTime()
            // minTime is truncated to whole seconds, so 30.5 gives 30000 ms.
            val initialBackoffMillis =
                TimeUnit.SECONDS.toMillis(minTime.toLong())
            try {
                var shouldAttemptSubmission: Boolean
                // The zero default means no earlier failure, so the backoff check is skipped.
                if (retries > 0) {
                    // After failed requests, wait until the exponential backoff has passed
                    shouldAttemptSubmission = DateTimeUtils.hasNowPassedExponentialBackoff(
                        System.currentTimeMillis(),
                        submitTime,
                        retries,
                        initialBackoffMillis
                    )
                    if (!shouldAttemptSubmission) {
                        val noteBuilder = logger.newEntry(context)
                        noteBuilder.addNote("Getting user state is attempting too soon")
                        val df = DateFormat.getDateTimeInstance(
                            DateFormat.MEDIUM, DateFormat.MEDIUM
                        )
                        val timeProperlyFormatted: String = df.format(
                            sdkPreferences.sharedPreferences().getLong(
                                "pilgrimsdk_failed_user_state_request_submit_time",
                                0
                            )
                        )
                        noteBuilder.addNote("  Next time: $timeProperlyFormatted")
                        return
                    }
                }
                val resp: UserStateResponse? =
                    services.userStates().forLocation(newLocation).execute()
                if (resp != null) {
                    handleUserStateResponse(context, resp, newLocation)
                }
                // Counters reset after any call that does not throw, even when resp is null.
                sdkPreferences.setFailedUserStateRetries(0)
                sdkPreferences.setFailedUserStateSubmitTime(0)
            } catch (e: Exception) {
                // Only the first failure records the time, so the backoff is measured from the
                // start of a failure streak.
                if (retries == 0) {
                    sdkPreferences.setFailedUserStateSubmitTime(System.currentTimeMillis())
                }
                // Also counts exceptions thrown by handleUserStateResponse, since it runs inside
                // the same try.
                sdkPreferences.setFailedUserStateRetries(retries + 1)
                services.logger().log(LogLevel.DEBUG, "There was error getting user state")
            }
        }
    }

    override val isActive: Boolean
        get() = true


}
