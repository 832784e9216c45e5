package com.ixtaren.internal.pilgrim

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.types.StopRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.NextPing
import com.ixtaren.internal.api.types.PilgrimConfig
import com.ixtaren.internal.api.types.StopDetect
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.api.types.Thresholds

/**
 * The engine's settings and state: the server's config, the polling rate, the stop region being
 * watched. Kept in the SDK's preferences.
 */
class ConfigChangeDetector(private val preferences: PilgrimPreferences) {

    private class State {
        var config: PilgrimConfig? = null
        var pollingIntervalSeconds: Long = DEFAULT_POLLING_SECONDS
        var pollingReason: String? = "normal"
        var stopRegion: StopRegion? = null
        var nextPing: NextPing? = null
        var sleepUntil: Long = 0
        var algorithm: StopDetectionAlgorithm = StopDetectionAlgorithm.EMA
    }

    private val state: State = preferences.prefs.getString(STATE_KEY, null)
        ?.let { Fson.fromJson(it, TypeToken.get(State::class.java)) } ?: State()

    @Synchronized
    fun save(context: Context) {
        preferences.prefs.edit().putString(STATE_KEY, Fson.toJson(state, TypeToken.get(State::class.java))).apply()
    }

    fun pollingIntervalSeconds(): Long = state.pollingIntervalSeconds

    /** Why the polling rate is what it is: "normal", "lowbattery" or "serversleeprequest". */
    fun pollingReason(): String? = state.pollingReason

    fun setPollingInterval(pollingIntervalSeconds: Long, reason: String) {
        state.pollingIntervalSeconds = pollingIntervalSeconds
        state.pollingReason = reason
    }

    fun stopDetect(): StopDetect? = state.config?.stopDetect

    fun stopDetectionAlgorithm(): StopDetectionAlgorithm = state.algorithm

    fun setStopDetectionAlgorithm(algorithm: StopDetectionAlgorithm) {
        state.algorithm = algorithm
    }

    fun stopRegion(): StopRegion? = state.stopRegion

    fun setStopRegion(region: StopRegion?) {
        state.stopRegion = region
    }

    fun setNextPing(nextPing: NextPing) {
        state.nextPing = nextPing
    }

    /** In mall mode the user is inside a large venue and the trail is collected. */
    fun isMallMode(): Boolean = state.nextPing?.mallMode == true

    fun setSleepUntil(time: Long) {
        state.sleepUntil = time
    }

    fun getString(feature: String): String? = state.config?.features?.get(feature)

    fun isEnabled(feature: String): Boolean = getString(feature).toBoolean()

    /** Motion logs are stored with every location, not only with stops. */
    fun motionLogsOnEverySample(): Boolean = isEnabled("motionLogsOnEverySample")

    fun thresholds(): Thresholds = state.config?.thresholds ?: DEFAULT_THRESHOLDS

    /**
     * Takes the server's config; returns whether it differs from the one in use, which means the
     * engine must restart to apply it.
     */
    @Synchronized
    fun applyPilgrimConfig(context: Context, config: PilgrimConfig, persist: Boolean): Boolean {
        val changed = config != state.config
        state.config = config
        config.stopDetect?.let { state.pollingIntervalSeconds = it.sampleRateInSeconds }
        config.nextPing?.let {
            state.nextPing = it
            state.stopRegion = it.stopRegion()
        }
        if (persist) {
            save(context)
        }
        return changed
    }

    fun hasChanged(context: Context, config: PilgrimConfig): Boolean = applyPilgrimConfig(context, config, true)

    companion object {
        private const val STATE_KEY = "pilgrimsdk_engine_state"
        private const val DEFAULT_POLLING_SECONDS = 60L
        private val DEFAULT_THRESHOLDS = Thresholds(200.0, 300.0)
    }
}
