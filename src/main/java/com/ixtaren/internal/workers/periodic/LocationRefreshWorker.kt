/*
 * A periodic job that gets one fresh fix from Google Play services' fused location provider and
 * passes it to the engine, unless the newest stored location counts as too recent. doWork checks
 * the latest LocationTable row, and if it is not too recent calls refreshLocation. refreshLocation
 * flushes pending fixes, then builds a single-update request with a 15-second expiry at the
 * priority set in the stopDetect settings. It fetches that fix through LocationFetcher on a
 * dedicated HandlerThread's looper and quits the thread in a finally block whatever the outcome.
 * Any exception, including a missing engine, goes to the crash reporter and ends the run as
 * Result.failure.
 */
package com.ixtaren.internal.workers.periodic

import android.content.Context
import android.os.HandlerThread
import androidx.work.WorkerParameters
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.LocationRequest
import pilgrim.sdk.core.util.extensions.isTooRecent
import pilgrim.sdk.core.util.extensions.toResult

internal class LocationRefreshWorker(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        try {
            pilgrimStore.logger.log(LogLevel.DEBUG, "Starting periodic location worker")

            val latestLocation = pilgrimStore.database.table(LocationTable::class.java).latest()

            // If there exists a location that was too recent, skip this request
            if (latestLocation.isTooRecent()) {
                pilgrimStore.logger.log(LogLevel.DEBUG, "Last location too recent, skipping worker")
                // A skip is returned as success, not failure, so it is not counted as an error.
                return Result.success()
            }

            return refreshLocation()
        } catch (e: Exception) {
            // This also catches exceptions thrown from refreshLocation, such as the
            // IllegalStateException raised when the engine instance is absent.
            pilgrimStore.crashReporter.reportException(e)
            return Result.failure()
        }
    }

    private fun refreshLocation(): Result {
        val locationProvider = LocationServices.getFusedLocationProviderClient(applicationContext)
        // The thread is started here because its looper is read for the fetch below; each run
        // creates one thread and quits it in the finally block.
        val handlerThread = HandlerThread("LocationRefreshWorker- fused location handler thread").also { it.start() }

        // flush any previous locations from the fused location provider
        val flushTaskResult: Task<Void?> = locationProvider.flushLocations()
        val flushResult = flushTaskResult.toResult()
        // A flush failure is only logged; the single-fix request still goes ahead.
        if (flushResult.isErr()) {
            pilgrimStore.logger.logThrowable(
                LogLevel.ERROR,
                "Error flushing location from fused location provider",
                flushResult.err
            )
        } else {
            pilgrimStore.logger.log(LogLevel.DEBUG, "Flushed locations from fused location provider")
        }

        // If stopDetect() returns null, or its priority is null, BALANCED is used. The request
        // below passes this priority's systemValue, asks for one update and expires after 15,000
        // ms.
        val locationPriority =
            pilgrimStore.settings.stopDetect()?.locationPriority ?: LocationPriority.BALANCED

        // Configure the request for retrieving a single fix
        val request = LocationRequest.create()
            .setPriority(locationPriority.systemValue)
            .setNumUpdates(1)
            .setExpirationDuration(TimeUnit.SECONDS.toMillis(15))

        val fetchResult = try {
            LocationFetcher.fetchLocation(
                applicationContext,
                locationProvider,
                handlerThread.looper,
                request,
                pilgrimStore.logger
            )
        } finally {
            // quitSafely lets messages already queued finish before the looper stops; it runs even
            // when fetchLocation throws.
            handlerThread.quitSafely()
        }
        // A non-null error skips straight to the log-and-fail path at the end of the method.
        val error = fetchResult.err
        if (error == null) {
            val location = fetchResult.getOrNull()
            // A result with no error but also no value is still treated as a failure.
            if (location == null) {
                pilgrimStore.logger.log(LogLevel.ERROR, "Retrieved location was null; this is unexpected")
                return Result.failure()
            }

            pilgrimStore.logger.log(LogLevel.DEBUG, "Successfully retrieved one-off location result: $location")
            // The fetched result carries a list, and the whole list is processed raw with
            // PERIODIC_JOB_ONE_OFF as the source. A missing engine throws, and doWork turns that
            // into a crash report and failure.
            PilgrimEngine.getInstance()?.processRawLocations(
                location.locations,
                BackgroundWakeupSource.PERIODIC_JOB_ONE_OFF
            ) ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")

            return Result.success()
        }

        pilgrimStore.logger.logThrowable(
            LogLevel.ERROR,
            "Error getting location from fused location provider",
            error
        )
        return Result.failure()
    }
}
