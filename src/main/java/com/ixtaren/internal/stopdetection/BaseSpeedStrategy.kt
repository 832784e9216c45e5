/*
 * Keeps a small motion state (current and previous fix, speed and motion) as JSON under STATE_KEY
 * in the SDK preferences, so each new instance resumes where the last location left off. Callers
 * check a location with locationStatus and feed it through update. update asks the subclass's
 * nextSpeed for a speed and classifies it against a high and a low threshold. Callers then call
 * saveState to persist the result. Between the two thresholds the previous motion is kept, so the
 * state does not flip on small speed changes.
 */
package com.ixtaren.internal.stopdetection

import android.content.Context
import com.google.gson.reflect.TypeToken
import app.log.PilgrimLogger2
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.pilgrim.PilgrimServices
import com.ixtaren.internal.util.LocationUtils2
import com.ixtaren.pilgrim.LogLevel

/**
 * Decides from the speed between locations whether the user is moving or stopped. The state is
 * kept in the SDK's preferences between locations.
 */
abstract class BaseSpeedStrategy(private val preferences: PilgrimPreferences) {

    enum class MotionState {
        UNKNOWN, STOPPED, MOVING;

        val isMoving: Boolean
            get() = this == MOVING
    }

    /**
     * Only VALID may be used for speed; the other three say why a fix is rejected.
     */
    enum class LocationStatus(val isValid: Boolean) {
        VALID(true), INACCURATE(false), OUT_OF_ORDER(false), DUPLICATE(false)
    }

    protected class State {
        var current: FoursquareLocation? = null
        var previous: FoursquareLocation? = null
        var speed: Double = 0.0
        var motionState: MotionState = MotionState.UNKNOWN
    }

    /**
     * Read once when the instance is built; later changes to the stored JSON are not seen by this
     * instance.
     */
    protected val state: State = preferences.prefs.getString(STATE_KEY, null)
        ?.let { Fson.fromJson(it, TypeToken.get(State::class.java)) } ?: State()

    abstract fun algorithm(): StopDetectionAlgorithm

    /** The speed in m/s after the move from previous to location. */
    protected abstract fun nextSpeed(previous: FoursquareLocation, location: FoursquareLocation, motion: GoogleMotionReading?): Double

    /** Whether the location can be used for the speed. */
    fun locationStatus(location: FoursquareLocation, services: PilgrimServices): LocationStatus {
        // The checks run in order, so an inaccurate fix is INACCURATE even if it is also out of
        // order. Example: accuracy 250 m exceeds the 200 m limit.
        val current = state.current
        return when {
            location.accuracy > MAX_ACCURACY -> LocationStatus.INACCURATE
            // Compared only with the stored current fix; with no stored fix, any accurate location
            // is VALID.
            current != null && location.time < current.time -> LocationStatus.OUT_OF_ORDER
            current != null && location.time == current.time -> LocationStatus.DUPLICATE
            else -> LocationStatus.VALID
        }
    }

    /** Takes the location; previous replaces the stored last location when given. */
    fun update(location: FoursquareLocation, previous: FoursquareLocation?, motion: GoogleMotionReading?, services: PilgrimServices) {
        // An explicit previous overrides the stored one, and either becomes state.previous.
        val last = previous ?: state.current
        state.previous = last
        state.current = location
        // With no earlier fix there is nothing to measure a speed from, so only the location is
        // stored; speed and motion stay as they were.
        last ?: return
        state.speed = nextSpeed(last, location, motion)
        val stopDetect = services.configChangeDetector().stopDetect()
        // Example with default thresholds: 2.0 m/s gives MOVING and 0.3 m/s gives STOPPED. 1.0 m/s
        // keeps the last state, or gives STOPPED when that was UNKNOWN.
        state.motionState = when {
            state.speed >= (stopDetect?.highThres ?: DEFAULT_HIGH_THRESHOLD) -> MotionState.MOVING
            state.speed <= (stopDetect?.lowThres ?: DEFAULT_LOW_THRESHOLD) -> MotionState.STOPPED
            state.motionState == MotionState.UNKNOWN -> MotionState.STOPPED
            else -> state.motionState
        }
    }

    /** Keeps the state for the next location. */
    fun saveState(context: Context, logger: PilgrimLogger2) {
        // apply writes asynchronously; the state must be saved after update for the next strategy
        // instance to see it.
        preferences.prefs.edit().putString(STATE_KEY, Fson.toJson(state, TypeToken.get(State::class.java))).apply()
        logger.log(LogLevel.DEBUG, "Speed ${state.speed} m/s, motion ${state.motionState}")
    }

    fun currentLocation(): FoursquareLocation? = state.current

    fun speed(): Double = state.speed

    /** The last two locations. */
    fun lastLocations(): String? = listOfNotNull(state.previous, state.current).joinToString("\n") { LocationUtils2.describe(it) }

    fun motionState(): MotionState = state.motionState

    companion object {
        const val STATE_KEY = "pilgrimsdk_speed_state"
        /**
         * Accuracy radius in meters above which a fix is INACCURATE.
         */
        private const val MAX_ACCURACY = 200.0
        /**
         * Speeds in m/s, used when the stop-detect settings give no thresholds.
         */
        private const val DEFAULT_LOW_THRESHOLD = 0.5
        private const val DEFAULT_HIGH_THRESHOLD = 1.5
    }
}
