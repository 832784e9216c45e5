/*
 * Constructing this class sets up global state: time zone data, the current-time provider, logging
 * at debug verbosity, and the Dagger component. If no engine is given, it logs through the stdout
 * engine.
 */
package com.meldalio.bluecandy.glucometer.sdk

import android.content.Context
import com.jakewharton.threetenabp.AndroidThreeTen
import com.meldalio.bluecandy.glucometer.sdk.objectgraph.DaggerInjector
import com.meldalio.monitoring.log.Log
import com.meldalio.time.core.CurrentTime
import com.meldalio.time.core.CurrentTimeProviderImpl

class InitializationManager(context: Context, loggingEngine: Log.Engine = GlucometerSdkLoggerEngine()) {

    /**
     * These run on every construction. The injector component is built last, after time and
     * logging are set.
     */
    init {
        AndroidThreeTen.init(context)
        CurrentTime.init(CurrentTimeProviderImpl())
        Log.init(loggingEngine, Log.Verbosity.DEBUG)
        DaggerInjector.buildComponent(context)
    }
}
