/*
 * Keeps Health Connect settings in Core's shared preferences: a usage flag, a token and the last
 * sync time, each read fresh on every access. The flag is also mirrored in a LiveData, which is
 * seeded from the stored value when the companion first loads. After that it changes only through
 * setIsUsingHealthConnect, so a direct preference write would leave observers stale.
 */
package com.evvolor.activityrecognition

import androidx.lifecycle.MutableLiveData
import com.evvolor.core.Core

class HealthConnectConsts {

    companion object {
        val isUsingHealthConnect: Boolean
            get() {
                return Core.getInstance().sharedPreferences.getBoolean("KEY_IS_USING_HEALTH_CONNECT", false)
            }

        fun setIsUsingHealthConnect(value: Boolean) {
            Core.getInstance().sharedPreferences.edit().putBoolean("KEY_IS_USING_HEALTH_CONNECT", value).apply()
            // Assigning value delivers to observers at once and must happen on the main thread.
            isUsingHealthConnectLiveData.value = value
        }

        /**
         * Renames the Java getter so it does not clash with the same-named function below.
         */
        @get:JvmName("usingHealthConnectLiveData")
        val isUsingHealthConnectLiveData: MutableLiveData<Boolean> = MutableLiveData(isUsingHealthConnect)

        fun isUsingHealthConnectLiveData(): MutableLiveData<Boolean> = isUsingHealthConnectLiveData

        val currentSource: String
            get() = if (isUsingHealthConnect) "health_connect" else "local_sensor"

        val token: String
            get() {
                // Returns an empty string when no token has been stored.
                return Core.getInstance().sharedPreferences.getString("HEALTH_CONNECT_TOKEN", "")?: ""
            }

        fun setNewToken(token: String) {
            Core.getInstance().sharedPreferences.edit().putString("HEALTH_CONNECT_TOKEN", token).apply()
        }

        var lastTimeSyncedData: Long
            get() {
                // Returns 0 until a sync time has been written.
                return Core.getInstance().sharedPreferences.getLong("HEALTH_CONNECT_LAST_TIME_FETCH", 0L)
            }
            set(lastTime) {
                Core.getInstance().sharedPreferences.edit().putLong("HEALTH_CONNECT_LAST_TIME_FETCH", lastTime).apply()
            }
    }
}
