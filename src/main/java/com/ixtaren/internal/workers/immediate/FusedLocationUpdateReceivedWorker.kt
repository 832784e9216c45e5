/*
 * Hands a batch of fused-provider locations to a background WorkManager job that feeds them into
 * the engine. enqueueWork serializes the list to JSON and stores it either inline under
 * EXTRA_LOCATIONS or, for large payloads when the file provider is enabled, in a file whose name
 * goes under EXTRA_LOCATIONS_FILE. doWork reads whichever key is present, deserializes the list
 * and processes it with FUSED_CONTINUOUS as the wakeup source, then deletes the file. The
 * companion's keys and TAG are the contract between the enqueuing side and the worker.
 */
package com.ixtaren.internal.workers.immediate

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.util.FileUtils
import com.ixtaren.internal.workers.PilgrimCoroutineWorker
import com.ixtaren.pilgrim.LogLevel

internal class FusedLocationUpdateReceivedWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : PilgrimCoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val locationJson = inputData.getString(EXTRA_LOCATIONS)
        val locationFile = inputData.getString(EXTRA_LOCATIONS_FILE)

        val locations: List<FoursquareLocation> =
            when {
                // Inline JSON is checked first; enqueueWork writes exactly one of the two keys, so
                // only one branch applies to requests it creates.
                locationJson != null -> Fson.fromJson(locationJson, FoursquareLocationListTypeToken())
                locationFile != null -> Fson.fromJson(FileUtils.readFile(context, locationFile, 1, false, true), FoursquareLocationListTypeToken())
                else -> throw IllegalArgumentException("Missing location params")
            }

        // An empty batch still returns success, so the job is not reported as failed.
        if (locations.isEmpty()) {
            pilgrimStore.logger.log(
                LogLevel.INFO,
                "Fused Location API fired, but had no locations, so we can't do anything useful. Ignoring."
            )
            return Result.success()
        }

        // A missing engine instance turns the null result into an IllegalStateException, which
        // fails the job before the cleanup below runs.
        PilgrimEngine.getInstance()?.processLocations(locations, BackgroundWakeupSource.FUSED_CONTINUOUS)
            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")

        // clean up
        inputData.getString(EXTRA_LOCATIONS_FILE)?.let {
            // The file is deleted only after the locations were handed to the engine.
            FileUtils.deleteFile(context, it)
        }

        return Result.success()
    }

    companion object {

        internal fun enqueueWork(
            context: Context,
            locations: List<FoursquareLocation>,
            fileProviderEnabled: Boolean
        ) {
            val locationJson = Fson.toJson(locations, FoursquareLocationListTypeToken())
            val workRequest = OneTimeWorkRequest.Builder(FusedLocationUpdateReceivedWorker::class.java)
            val data = Data.Builder()

            // Size is counted in encoded bytes, not characters: 3,500 two-byte characters give
            // 7,000 bytes and take the file branch when the file provider is enabled. Otherwise
            // the JSON goes inline whatever its size.
            val jsonSize = locationJson.toByteArray().size

            // Large payloads are handed over through a file instead of the input data
            if (jsonSize >= 7000 && fileProviderEnabled) {
                // The current time in milliseconds makes the name differ per batch; doWork deletes
                // the file after processing.
                val filename = "locations-${System.currentTimeMillis()}.json"

                FileUtils.writeFile(context, filename, 1, locationJson, false)
                data.putString(EXTRA_LOCATIONS_FILE, filename)
            } else {
                data.putString(EXTRA_LOCATIONS, locationJson)
            }

            // Each call enqueues a new one-time request, and the tag lets all such requests be
            // queried or cancelled together through WorkManager.
            WorkManager.getInstance(context).enqueue(
                workRequest
                    .setInputData(data.build())
                    .addTag(TAG)
                    .build()
            )
        }

        internal const val TAG = "FusedLocationUpdateReceivedWorker"
        const val EXTRA_LOCATIONS = "${TAG}.EXTRA_LOCATIONS"
        const val EXTRA_LOCATIONS_FILE = "${TAG}.EXTRA_LOCATIONS_FILE"
    }
}
