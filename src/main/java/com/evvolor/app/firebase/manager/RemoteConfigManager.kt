/*
 * Wraps the Firebase Remote Config instance in a lazily created singleton. Construction applies a
 * one-hour minimum fetch interval and the bundled XML defaults. subscribe registers a real-time
 * listener that activates fetched values when keys change, and getValue reads the active string
 * for a key. Until fetched values are activated, getValue returns the XML defaults or values
 * activated earlier.
 */
package com.evvolor.app.firebase.manager

import com.abbott.adc.freestyle.mfs.us.R
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.evvolor.logger.Logger

class RemoteConfigManager private constructor() {
    private lateinit var remoteConfigInstance: FirebaseRemoteConfig

    /**
     * The lateinit field is assigned during construction, so every public method can use it as
     * soon as getInstance returns.
     */
    init {
        buildRemoteConfig()
    }

    private fun buildRemoteConfig() {
        remoteConfigInstance = FirebaseRemoteConfig
            .getInstance().apply {
                // Both setters are asynchronous and their tasks are not awaited, so a getValue
                // call made right after construction may run before the settings or defaults are
                // applied.
                setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings
                        .Builder()
                        .setMinimumFetchIntervalInSeconds(FETCH_INTERVAL_IN_SECONDS)
                        .build()
                )
                setDefaultsAsync(R.xml.remote_config_defaults)
            }
    }

    /**
     * Each call adds one more listener, so calling subscribe twice activates and logs twice per
     * update.
     */
    fun subscribe() {
        remoteConfigInstance.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                // Activation runs only when the update names at least one key. activate is also
                // asynchronous, so the log line can appear before the new values take effect.
                if (configUpdate.updatedKeys.isNotEmpty()) {
                    remoteConfigInstance.activate()
                    Logger.w(
                        "RemoteConfigManager",
                        "Config update activate"
                    )
                }
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                Logger.w(
                    "RemoteConfigManager",
                    "Config update error with code: ${error.code}",
                    error
                )
            }
        })
    }

    fun getValue(key: String): String {
        return remoteConfigInstance.getString(key)
    }

    companion object {
        /**
         * 60 * 60 = 3600 seconds, the age cached values must reach before a regular fetch goes
         * back to the server.
         */
        private const val FETCH_INTERVAL_IN_SECONDS = (60 * 60).toLong()

        @Volatile
        private var instance: RemoteConfigManager? = null

        /**
         * Double-checked locking. The volatile field lets callers skip the lock once it is set,
         * and the second null check inside synchronized stops two threads from each building an
         * instance.
         */
        fun getInstance(): RemoteConfigManager {
            if (instance == null) synchronized(this) {
                if (instance == null) instance = RemoteConfigManager()
            }
            return instance!!
        }
    }
}
