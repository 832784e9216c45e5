/*
 * Engine parts plug in through these interfaces. Each callback is a chain of default methods, each
 * forwarding to the next. An implementation overrides whichever link it needs, and the other links
 * keep their defaults. Overriding an outer link cuts off the inner ones.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import app.sdk.core.model.WifiConnectionInfo
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource

/**
 * A part of the engine. Features override the form of each callback they use; the others default
 * to it.
 */
interface Feature {
    /**
     * Forwards to onInit; overriding initialize itself means onInit is never reached.
     */
    fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) = onInit(context, engine, services)

    fun onInit(context: Context, engine: PilgrimEngine, services: PilgrimServices) {}

    fun onPreferencesChanged() {}

    /**
     * Forwards to onReset, which does nothing by default.
     */
    fun clearStoredState(context: Context) = onReset(context)

    fun onReset(context: Context) {}

    fun onStart() {}

    fun onEngineStopped(context: Context) {}

    fun isEnabled(): Boolean = true

    /**
     * Follows isEnabled unless overridden, so a feature disabled there also reads as inactive.
     */
    val isActive: Boolean
        get() = isEnabled()
}

interface LocationFeature : Feature {
    /**
     * The chain runs processLocation, then onLocation, then onLocationUpdate, the last link, whose
     * body is empty.
     */
    fun processLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) = onLocation(context, newLocation, wakeupSource, needsEngineRestart)

    fun onLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) = onLocationUpdate(context, newLocation, wakeupSource, needsEngineRestart)

    fun onLocationUpdate(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) {}
}

interface MotionFeature : Feature {
    /**
     * Forwards to onActivityTransition; the recognition result may be null, while the transition
     * result is never null.
     */
    fun processMotion(
        context: Context,
        result: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) = onActivityTransition(context, result, activityTransition, wakeupSource, needsEngineRestart)

    fun onActivityTransition(
        context: Context,
        result: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    ) {}
}

interface WifiFeature : Feature {
    /**
     * No default here, so every wifi feature must implement this itself.
     */
    fun processWifi(
        context: Context,
        connectedWifiInfo: WifiConnectionInfo,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartFlag
    )
}
