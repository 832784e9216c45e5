/*
 * Entry point of the SDK. with() works out the consumer key and secret from the builder or from
 * preferences, stores them with the options, and then registers the PilgrimComponents,
 * RequestManager and PilgrimEngine singletons. It publishes the PilgrimSdk instance last. start()
 * requires with() first, because it resolves the engine. stop() and the clearing and debug helpers
 * only touch preferences or whatever singletons exist, and they fall back to doing nothing, empty
 * results or a message. checkInWithVenueId throws when the SDK is not set up.
 */
package com.ixtaren.pilgrim

import android.content.Context
import app.sdk.model.PilgrimSdkOptions
import com.google.gson.reflect.TypeToken
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.pilgrim.GeofenceManager
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.pilgrim.PlaceDetector
import com.ixtaren.internal.pilgrim.UserStateFeature
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.util.FsLog
import kotlin.concurrent.thread

/**
 * The SDK's entry point: set up with [with], then [start] and [stop] visit detection.
 */
class PilgrimSdk private constructor(private val context: Context) {

    /** Sent with every request; with persist it is also kept for the next start of the app. */
    fun setUserInfo(userInfo: PilgrimUserInfo?, persist: Boolean) {
        // With a null userInfo the json is null, so the in-memory info is cleared and, when
        // persisting, the stored value is removed, as SharedPreferences treats a null string.
        val json = userInfo?.let { Fson.toJson(it, TypeToken.get(PilgrimUserInfo::class.java)) }
        // Before with() has run RequestManager.init there is no manager, and the in-memory info is
        // skipped while persisting still happens.
        RequestManager.get()?.userInfo = json
        if (persist) {
            // apply() writes to disk asynchronously, so a crash right after may lose the value.
            PilgrimPreferences(context).prefs.edit().putString(RequestManager.USER_INFO_KEY, json).apply()
        }
    }

    class Builder(context: Context) {
        /**
         * The application context is kept so that a builder made from an Activity does not hold on
         * to that Activity.
         */
        internal val context: Context = context.applicationContext
        /**
         * Both fields stay null until consumer() is called, and then with() falls back to the
         * stored pair.
         */
        internal var consumerKey: String? = null
        internal var consumerSecret: String? = null
        internal val options = PilgrimSdkOptions.Builder()

        fun consumer(key: String, secret: String) = apply {
            consumerKey = key
            consumerSecret = secret
        }

        fun notificationHandler(handler: PilgrimNotificationHandler) = apply { options.setNotificationHandler(handler) }

        fun logLevel(logLevel: LogLevel) = apply { options.setLogLevel(logLevel) }

        fun disableAdIdentitySharing() = apply { options.disableAdIdTracking() }

        fun userInfo(userInfo: PilgrimUserInfo?) = apply { options.setUserInfo(userInfo) }
    }

    companion object {
        private const val NOT_INITIALIZED =
            "Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim"

        @Volatile
        private var sdk: PilgrimSdk? = null

        /**
         * Sets the SDK up. A builder without consumer keeps the keys given before; with none at all
         * the SDK cannot be set up.
         */
        @JvmStatic
        fun with(builder: Builder): PilgrimSdk {
            val context = builder.context
            val preferences = PilgrimPreferences(context)
            // Example: the first launch calls consumer(k, s) and the pair is stored, so a later
            // launch with a bare builder reuses k and s. A fresh install with no consumer call has
            // neither, and the check below throws.
            val key = builder.consumerKey ?: preferences.consumerKey()
            val secret = builder.consumerSecret ?: preferences.consumerSecret()
            if (key.isNullOrEmpty() || secret.isNullOrEmpty()) {
                throw IllegalArgumentException(NOT_INITIALIZED)
            }
            // The pair is stored even when it came from preferences, so the fallback stays valid
            // for the next with().
            preferences.setConsumer(key, secret)
            val options = builder.options.build()
            preferences.setLogLevel(options.logLevel)
            preferences.setPersistLogsEnabled(options.isDebugLoggingEnabled)

            // The components are registered before the engine is built from them. Calling with()
            // again replaces every singleton.
            val components = PilgrimComponents(context, options)
            PilgrimComponents.setInstance(components)
            RequestManager.init(RequestManager(context, key, secret, preferences))
            val engine = PilgrimEngine(context, components)
            engine.addFeatures(PlaceDetector(components), UserStateFeature(), GeofenceManager())
            PilgrimEngine.instance = engine

            val instance = PilgrimSdk(context)
            // This runs after RequestManager.init, so the stored or given user info reaches
            // requests at once and is persisted again.
            options.loadUserInfo(preferences)?.let { instance.setUserInfo(it, true) }
            // sdk is set last, so isInitialized() turns true only once all singletons exist.
            // @Volatile makes that write visible to get() on other threads.
            sdk = instance
            return instance
        }

        @JvmStatic
        fun get(): PilgrimSdk = sdk ?: throw IllegalStateException(NOT_INITIALIZED)

        @JvmStatic
        fun isInitialized(): Boolean = sdk != null

        private fun engine(): PilgrimEngine = PilgrimEngine.getInstance() ?: throw IllegalStateException(NOT_INITIALIZED)

        /** Turns visit detection on; it stays on across restarts until [stop]. */
        @JvmStatic
        fun start(context: Context) {
            // The engine is resolved before enabled is written, so calling start() before with()
            // throws without leaving detection enabled.
            val engine = engine()
            PilgrimPreferences(context).setEnabled(true)
            engine.sendBootFireBroadcast(context)
        }

        @JvmStatic
        fun stop(context: Context) {
            // No engine is needed here, so stop() works even when with() was never called.
            PilgrimPreferences(context).setEnabled(false)
            ReceiverPilgrimBootFire.unregister(context)
        }

        /** Stops and forgets every visit, location, geofence and log the SDK kept. */
        @JvmStatic
        fun clearAllData(context: Context) {
            // Detection is turned off before the data is removed. If the SDK was never set up, the
            // visit file is still deleted and the two safe calls below are skipped.
            stop(context)
            Visit.clearVisit(context)
            PilgrimComponents.getInstance()?.stopRegionStore()?.clearAll()
            PilgrimEngine.getInstance()?.clearFeatures(context)
        }

        @JvmStatic
        fun getDebugInfo(): String = PilgrimComponents.getInstance()?.debugInfo() ?: NOT_INITIALIZED

        @JvmStatic
        fun getDebugLogs(): List<DebugLogItem> =
            PilgrimComponents.getInstance()?.database()?.table(DebugLogTable::class.java)?.all() ?: emptyList()

        @JvmStatic
        fun clearDebugLogs() {
            PilgrimComponents.getInstance()?.database()?.table(DebugLogTable::class.java)?.deleteAll()
        }

        /** Tells the server the user is at the venue. */
        @JvmStatic
        fun checkInWithVenueId(venueId: String) {
            // Both lookups run on the caller's thread, so a missing setup throws synchronously,
            // before any thread starts.
            val components = PilgrimComponents.getInstance() ?: throw IllegalStateException(NOT_INITIALIZED)
            val requests = RequestManager.get() ?: throw IllegalStateException(NOT_INITIALIZED)
            // thread {} starts a new thread at once. The caller gets no result, and failures are
            // only logged below.
            thread {
                try {
                    components.apiClient()
                        .prepare(requests.create("checkin", BasePilgrimResponse::class.java, mapOf("venueId" to venueId)))
                        .execute()
                } catch (e: Exception) {
                    components.logger().log(LogLevel.ERROR, "Check-in at $venueId failed", e)
                }
            }
        }
    }
}
