/*
 * Builds and holds the SDK's shared services and exposes them through three interfaces. Each
 * service is created on first request and then reused. Several services share instances: the API
 * client sends through the same NetworkClient that networkClient returns, and the motion log reads
 * the same StopRegionStore. A static slot holds the current instance, set through setInstance.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import app.location.FusedLocationSource
import app.location.LocationProvider
import app.log.PilgrimLogger
import app.log.PilgrimLogger2
import app.sdk.model.PilgrimSdkOptions
import app.visit.notify.NotificationConfigHandler
import app.visit.notify.VisitListener
import app.visit.notify.VisitNotificationSender
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.network.ApiClient
import com.ixtaren.internal.network.NetworkClient
import com.ixtaren.internal.network.motion.MotionLogRepository
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.util.LocationUtils2
import com.ixtaren.internal.util.m.DeviceState
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.Visit
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * The SDK's services, made once per process.
 */
class PilgrimComponents @JvmOverloads constructor(
    context: Context,
    private val options: PilgrimSdkOptions = PilgrimSdkOptions.defaultOptions
) : PilgrimServices, PilgrimRepository, DeviceServices {
    /**
     * Only the application context is kept, so this object does not hold on to the caller's
     * context.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls still build one object
     * each.
     */
    private val prefs by lazy { PilgrimPreferences(appContext) }
    private val sdkLogger: PilgrimLogger2 by lazy { PilgrimLogger(this, this) }
    private val sdkErrorReporter: PilgrimErrorReporter by lazy { SdkErrorReporter() }
    private val detector by lazy { ConfigChangeDetector(prefs) }
    private val http by lazy { NetworkClient() }
    /**
     * Shares http, so interceptors registered on networkClient() see every ApiClient response.
     */
    private val client by lazy { ApiClient(appContext, http) }
    private val store by lazy { StopRegionStore(appContext) }
    private val configHandler by lazy { NotificationConfigHandler(appContext) }
    private val motionLogs by lazy { MotionLogRepository(store) }
    private val details by lazy { VisitDetails(appContext) }
    /**
     * First use also builds the preferences, the settings and the logger, since the source takes
     * detector and sdkLogger.
     */
    private val fusedSource: LocationProvider by lazy { FusedLocationSource(appContext, detector, sdkLogger) }
    private val visitSender: VisitListener by lazy {
        VisitNotificationSender(sdkLogger, configHandler, sdkErrorReporter, options.notificationHandler, options.exceptionHandler)
    }

    override fun appContext(): Context = appContext

    override fun logger() = sdkLogger

    override fun errorReporter() = sdkErrorReporter

    override fun preferences() = prefs

    override fun configChangeDetector() = detector

    override fun apiClient() = client

    override fun networkClient() = http

    override fun stopRegionStore() = store

    override fun sdkOptions() = options

    override fun visitListener() = visitSender

    override fun notificationConfigHandler() = configHandler

    override fun motionLogRepository() = motionLogs

    override fun visitDetails() = details

    override fun locationProvider() = fusedSource

    /**
     * Not cached: returns the DeviceState singleton on each call.
     */
    override fun wifi(): DeviceState = DeviceState.getInstance()

    /**
     * Calling this creates the preferences, settings and store if they do not exist yet. Server
     * prints null before RequestManager.init. Reading baseUrl throws IllegalStateException when no
     * server address is set.
     */
    override fun debugInfo(): String {
        val settings = detector
        return StringBuilder()
            .append("SDK enabled: ").append(prefs.isEnabled()).append('\n')
            .append("Server: ").append(RequestManager.get()?.baseUrl).append('\n')
            .append("Log level: ").append(prefs.logLevel()).append('\n')
            .append("Location authorization: ").append(LocationFetcher.locationAuthorization(appContext)).append('\n')
            .append("Polling interval: ").append(settings.pollingIntervalSeconds()).append(" s (").append(settings.pollingReason()).append(")\n")
            .append("Stop detection: ").append(settings.stopDetect()).append('\n')
            .append("Stop region: ").append(settings.stopRegion()).append('\n')
            .append("Current visit: ").append(Visit.getCurrentVisit(appContext)).append('\n')
            .append("Last location: ").append(store.table(LocationTable::class.java).latest()?.let { LocationUtils2.describe(it.location) })
            .append('\n')
            .toString()
    }

    /**
     * getInstance, instance and current all read the same volatile field, which is null until
     * setInstance runs.
     */
    companion object {
        @Volatile
        private var components: PilgrimComponents? = null

        @JvmStatic
        fun getInstance(): PilgrimComponents? = components

        @JvmStatic
        fun instance(): PilgrimComponents? = components

        @JvmStatic
        fun current(): PilgrimComponents? = components

        @JvmStatic
        fun setInstance(instance: PilgrimComponents?) {
            // Passing null clears the slot; the old instance's services stay alive for whoever
            // still holds them.
            components = instance
        }
    }
}
