/*
 * Runs a set of pluggable features over incoming location, motion and wifi events and restarts the
 * SDK when one of them asks for it. Each process method keeps only the active features of the
 * matching interface and calls them one by one. A failing feature is logged and reported without
 * stopping the rest. A shared RestartFlag collects restart requests for one event, and a set flag
 * leads to one boot-fire broadcast. Every preference change is forwarded to every registered
 * feature.
 */
package com.ixtaren.internal.pilgrim

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.sdk.core.model.WifiConnectionInfo
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimEventManager
import com.ixtaren.pilgrim.PilgrimSdk
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult
import app.sdk.core.util.compat.PendingIntentFlags
import pilgrim.sdk.core.errors.NetworkException
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

class PilgrimEngine(
    private val context: Context,
    private val services: PilgrimServices
) {
    /**
     * Collects restart requests from several features for one event; requestRestart only ever
     * raises the flag, so a later false vote cannot cancel an earlier true one.
     */
    class RestartFlag {
        private val flag = AtomicBoolean(false)
        fun requestRestart(restart: Boolean) {
            if (restart) {
                flag.set(true)
            }
        }

        val isRestartRequested: Boolean
            get() = flag.get()

        /**
         * Unlike requestRestart, this can also clear the flag.
         */
        fun set(restart: Boolean) = flag.set(restart)
    }

    private val features: MutableList<Feature> = ArrayList()
    /**
     * Iterates the live list, so features added after construction also receive preference
     * changes.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            for (f in features) {
                f.onPreferencesChanged()
            }
        }

    /**
     * Wraps each platform Location in the SDK location type and delegates; always returns true.
     */
    @WorkerThread
    fun processRawLocations(locations: Iterable<Location>, wakeupSource: BackgroundWakeupSource): Boolean {
        val sdkLocations = locations.map { FoursquareLocation(it) }
        processLocations(sdkLocations, wakeupSource)
        return true
    }

    /**
     * The parameter context shadows the engine's field, and the intent always carries register and
     * restart as true.
     */
    fun sendBootFireBroadcast(
        context: Context,
        clearMotionState: Boolean = false
    ) {
        try {
            val startServiceIntent = Intent(context, ReceiverPilgrimBootFire::class.java)
            startServiceIntent.putExtra("PilgrimBootService.EXTRA_REGISTER", true)
            startServiceIntent.putExtra("PilgrimBootService.EXTRA_RESTART", true)
            startServiceIntent.putExtra(
                "PilgrimBootService.EXTRA_CLEAR_MOTION_STATE",
                clearMotionState
            )
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
            // and replace its extras, so the latest clearMotionState value wins.
            val servicePendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    0,
                    startServiceIntent,
                    PendingIntentFlags.withSdkFlags(
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            servicePendingIntent?.send()

            // Runs only after a successful send, because an exception skips straight to the catch.
            for (f in features) {
                f.onPreferencesChanged()
            }
        } catch (e: Exception) {
            FsLog.e(TAG, "Error sending pilgrimbootservice broadcast ${e.message}")
            // Report the failure as an SDK event, unless it is a network or access error
            if (e !is NetworkException && e !is IllegalAccessException && PilgrimSdk.isInitialized()) {
                // The !! throws if no current components exist even though the SDK reports itself
                // initialized, and that exception escapes this catch block.
                val components = PilgrimComponents.current()!!
                val appContext = components.appContext()
                Objects.requireNonNull(
                    RequestManager.instance(),
                    "Requests instance was not set via Requests.init before calling"
                )
                val pilgrimEventManager = PilgrimEventManager(
                    appContext, components,
                    components,
                    RequestManager.instance()!!
                )
                pilgrimEventManager.report(
                    PilgrimEvent(
                        System.currentTimeMillis(),
                        EventLevel.ERROR,
                        e.message,
                        PilgrimEventManager.extractExceptions(e)
                    )
                )
            } else if (!PilgrimSdk.isInitialized()) {
                FsLog.d("PilgrimErrorReporter", "Cannot submit an event, SDK not initialized")
            }
        }
    }


    fun clearFeatures(context: Context) {
        for (f in features) {
            f.clearStoredState(context)
        }
    }

    /**
     * Adds all features before initializing any, so a feature's initialize can already find its
     * peers through getFeature.
     */
    @MainThread
    fun addFeatures(vararg newFeatures: Feature) {
        this.features.addAll(newFeatures)
        for (f in newFeatures) {
            f.initialize(context, this, services)
        }
    }

    /**
     * Uses exact class equality, so a subclass of clazz does not match, and the first registered
     * match wins.
     */
    fun <T : Feature?> getFeature(clazz: Class<T>): T? {
        for (f in features) {
            if (f.javaClass == clazz) {
                return clazz.cast(f)
            }
        }
        return null
    }


    /**
     * Each location is a separate round with its own RestartFlag, so three locations that each
     * request a restart send three broadcasts. An empty input does nothing, and the result is
     * always true.
     */
    @WorkerThread
    fun processLocations(
        locations: Iterable<FoursquareLocation>,
        wakeupSource: BackgroundWakeupSource
    ): Boolean {
        val numRequestedLocations = locations.count()
        var i = 0
        if (numRequestedLocations > 0) {
            do {
                val loc = locations.elementAt(i++)
                val restartFlag = RestartFlag()
                features.filterIsInstance<LocationFeature>()
                    .filter { it.isActive }
                    .forEach { feature ->
                        try {
                            feature.processLocation(context, loc, wakeupSource, restartFlag)
                        } catch (e: Exception) {
                            services.logger().log(
                                LogLevel.ERROR,
                                "Error while calling processLocation with location $loc, from wakeup source $wakeupSource",
                                e
                            )
                            services.exceptionReporter().reportException(e)
                        }
                    }
                // Sent after all features have seen this location, so a restart never interrupts
                // the feature loop.
                if (restartFlag.isRestartRequested) {
                    sendBootFireBroadcast(context, false)
                }
            } while (i < numRequestedLocations)
        }
        return true
    }

    /**
     * Same fan-out as processLocations for a single motion event; result may be null and is passed
     * through unchanged.
     */
    @WorkerThread
    fun processMotion(
        result: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource
    ) {
        val restartFlag = RestartFlag()
        features.filterIsInstance<MotionFeature>().filter { it.isActive }.forEach {
            try {
                it.processMotion(context, result, activityTransition, wakeupSource, restartFlag)
            } catch (e: Exception) {
                services.logger().log(
                    LogLevel.ERROR,
                    "Error while calling processMotion with motion $activityTransition, from wakeup source $wakeupSource",
                    e
                )
                services.exceptionReporter().reportException(e)
            }
        }
        if (restartFlag.isRestartRequested) {
            sendBootFireBroadcast(context, false)
        }
    }

    @WorkerThread
    fun processWifi(
        connectedWifiInfo: WifiConnectionInfo,
        wakeupSource: BackgroundWakeupSource
    ) {
        val restartFlag = RestartFlag()
        features.filterIsInstance<WifiFeature>().filter { it.isActive }.forEach {
            try {
                it.processWifi(context, connectedWifiInfo, wakeupSource, restartFlag)
            } catch (e: Exception) {
                services.logger().log(
                    LogLevel.ERROR,
                    "Error while calling processWifi with wifi $connectedWifiInfo, from wakeup source $wakeupSource",
                    e
                )
                services.exceptionReporter().reportException(e)
            }
        }
        if (restartFlag.isRestartRequested) {
            sendBootFireBroadcast(context, false)
        }
    }

    companion object {
        private const val TAG = "PilgrimEngine"

        /**
         * Process-wide engine reference; getInstance returns null until it is assigned.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance: PilgrimEngine? = null

        @JvmStatic
        fun getInstance(): PilgrimEngine? = instance
    }

    /**
     * Runs after preferenceListener is initialized because it comes later in the class. The cast
     * throws ClassCastException if services is not a PilgrimComponents.
     */
    init {
        (services as PilgrimComponents).preferences().registerListener(preferenceListener)
    }
}
