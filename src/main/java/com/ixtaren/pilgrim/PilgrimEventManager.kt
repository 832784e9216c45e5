/*
 * Builds requests through the RequestManager and sends them with the services' API client. report
 * sends one event to the events endpoint on a new thread and only logs failures.
 * createReportAndSubmit sends the report on the caller's thread and lets failures propagate.
 * extractExceptions turns an exception chain into event entries.
 */
package com.ixtaren.pilgrim

import android.content.Context
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.pilgrim.PilgrimRepository
import com.ixtaren.internal.pilgrim.PilgrimServices
import com.ixtaren.internal.util.ExceptionUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.util.LocationFetcher
import kotlin.concurrent.thread

/**
 * Sends the SDK's events and its daily report to the server.
 */
class PilgrimEventManager(
    private val context: Context,
    private val services: PilgrimServices,
    private val sdkConfiguration: PilgrimRepository,
    private val buildContext: RequestManager
) {
    /** Sent in the background; a failure is only logged. */
    fun report(event: PilgrimEvent) {
        // Starts a new thread for each event; nothing waits on it or retries it.
        thread {
            try {
                // The event is wrapped in a one-element list and sent as JSON under the events
                // key.
                services.apiClient()
                    .prepare(buildContext.create("events", BasePilgrimResponse::class.java, mapOf("events" to Fson.toJson(listOf(event)))))
                    .execute()
            } catch (e: Exception) {
                FsLog.e("Could not report the SDK event", e)
            }
        }
    }

    /** Sends the report now; throws when it cannot be sent. */
    fun createReportAndSubmit(includeDebugInfo: Boolean) {
        // debugInfo is null when not requested, but the map still holds the key.
        val report = mapOf(
            "enabled" to services.preferences().isEnabled().toString(),
            "locationAuthorization" to LocationFetcher.locationAuthorization(context).name,
            "debugInfo" to if (includeDebugInfo) sdkConfiguration.debugInfo() else null
        )
        // Runs on the caller's thread, unlike report.
        services.apiClient().prepare(buildContext.create("reports", BasePilgrimResponse::class.java, report)).execute()
    }

    /**
     * extractExceptions follows cause links for at most 10 throwables, so even a cyclic cause
     * chain ends. Example: an error with one cause gives two entries, outermost first.
     */
    companion object {
        /** The exception and its causes. */
        @JvmStatic
        fun extractExceptions(throwable: Throwable): List<PilgrimEvent.EventException> =
            generateSequence(throwable) { it.cause }.take(10)
                .map { PilgrimEvent.EventException(it.javaClass.name, it.message, ExceptionUtils.getStackTraceString(it)) }
                .toList()
    }
}
