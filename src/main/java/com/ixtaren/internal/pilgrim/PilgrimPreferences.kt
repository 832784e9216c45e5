/*
 * Reads and writes the SDK's flags, counters, times and consumer credentials in one private
 * SharedPreferences file. Getters fall back to a fixed default when a key is absent. Every setter
 * goes through put, which saves with apply.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import android.content.SharedPreferences
import com.ixtaren.pilgrim.LogLevel

/**
 * The SDK's preferences ("PilgrimSdkPrefs").
 */
class PilgrimPreferences(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("PilgrimSdkPrefs", Context.MODE_PRIVATE)

    fun sharedPreferences(): SharedPreferences = prefs

    /**
     * SharedPreferences holds change listeners weakly, so the caller must keep its own reference
     * or the listener may stop firing.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after a
     * set sees the new value.
     */
    private fun put(block: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(block).apply()

    /** Whether the SDK was started: place detection runs only then. */
    fun isEnabled(): Boolean = prefs.getBoolean("pilgrimsdk_enabled", false)

    fun setEnabled(enabled: Boolean) = put { putBoolean("pilgrimsdk_enabled", enabled) }

    /**
     * Falls back to INFO when unset; a stored name that matches no LogLevel makes valueOf throw
     * IllegalArgumentException.
     */
    fun logLevel(): LogLevel = LogLevel.valueOf(prefs.getString("pilgrimsdk_log_level", null) ?: LogLevel.INFO.name)

    fun setLogLevel(level: LogLevel) = put { putString("pilgrimsdk_log_level", level.name) }

    fun isPersistLogsEnabled(): Boolean = prefs.getBoolean("pilgrimsdk_persist_logs", false)

    fun setPersistLogsEnabled(enabled: Boolean) = put { putBoolean("pilgrimsdk_persist_logs", enabled) }

    /** When the user first stood still outside the stop region; -1 for none. */
    fun setStoppedExitTime(time: Long) = put { putLong("pilgrimsdk_stopped_exit_time", time) }

    /** When filling in a failed stop first failed. */
    fun failedRequestSubmitTime(): Long = prefs.getLong("pilgrimsdk_failed_request_submit_time", 0L)

    /**
     * failedRequestSubmitTime reads 0 until this is first called.
     */
    fun setFailedRequestSubmitTime(time: Long) = put { putLong("pilgrimsdk_failed_request_submit_time", time) }

    fun setFailedRequestRetries(retries: Int) = put { putInt("pilgrimsdk_failed_request_retries", retries) }

    fun setFailedUserStateRetries(retries: Int) = put { putInt("pilgrimsdk_failed_user_state_request_retries", retries) }

    fun setFailedUserStateSubmitTime(time: Long) = put { putLong("pilgrimsdk_failed_user_state_request_submit_time", time) }

    fun setStopTime(time: Long) = put { putLong("pilgrimsdk_stop_time", time) }

    fun setTrailTimestamp(time: Long) = put { putLong("pilgrimsdk_trail_timestamp", time) }

    fun setTrailCount(count: Int) = put { putInt("pilgrimsdk_trail_count", count) }

    fun setGeofenceArea(area: String?) = put { putString("geofence_area", area) }

    fun setFetchGeofences(fetch: Boolean) = put { putBoolean("fetch_geofences", fetch) }

    fun setGeofenceChecksum(checksum: String?) = put { putString("geofence_checksum", checksum) }

    fun setLastFetchTime(time: Long) = put { putLong("pilgrimsdk_last_fetch_time", time) }

    /**
     * Both values go through one editor, so they are applied together.
     */
    fun setConsumer(key: String, secret: String) = put {
        putString("pilgrimsdk_consumer_key", key)
        putString("pilgrimsdk_consumer_secret", secret)
    }

    /**
     * Null until setConsumer has run.
     */
    fun consumerKey(): String? = prefs.getString("pilgrimsdk_consumer_key", null)

    fun consumerSecret(): String? = prefs.getString("pilgrimsdk_consumer_secret", null)
}
