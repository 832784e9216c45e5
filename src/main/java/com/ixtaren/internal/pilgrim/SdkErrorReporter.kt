/*
 * Turns an exception into an error-level event and reports it through a PilgrimEventManager built
 * for each call from the shared components and the RequestManager instance. NetworkException and
 * IllegalAccessException are never reported, and neither is anything raised before the SDK is
 * initialized.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimEventManager
import com.ixtaren.pilgrim.PilgrimSdk
import pilgrim.sdk.core.errors.NetworkException
import java.util.Objects

internal class SdkErrorReporter : PilgrimErrorReporter {

    override fun reportException(ex: Exception) {
        // filter out network related errors
        if (ex !is NetworkException && ex !is IllegalAccessException && PilgrimSdk.isInitialized()) {

            // The !! throws if PilgrimComponents has no instance, even though
            // PilgrimSdk.isInitialized() returned true.
            val components = PilgrimComponents.instance()!!
            val context: Context = components.context()
            // Fails fast with a NullPointerException carrying this message before the event
            // manager is built, rather than at the later !!.
            Objects.requireNonNull(
                RequestManager.instance(),
                "Requests instance was not set via Requests.init before calling"
            )
            val sdkEventManager = PilgrimEventManager(
                context = context,
                services = components,
                sdkConfiguration = components,
                buildContext = RequestManager.instance()!!
            )

            sdkEventManager.report(
                PilgrimEvent(
                    timestamp = System.currentTimeMillis(),
                    level = EventLevel.ERROR,
                    message = ex.message,
                    exceptions = PilgrimEventManager.extractExceptions(ex)
                )
            )
        } else {
            // Only the uninitialized case is logged; the filtered exception types are dropped
            // without a trace.
            if (!PilgrimSdk.isInitialized()) {
                FsLog.d("PilgrimErrorReporter", "Cannot submit an event, SDK not initialized")
            }
        }
    }
}
