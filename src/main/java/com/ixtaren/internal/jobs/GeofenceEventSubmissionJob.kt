/*
 * Worker that posts the events string from its input data to the geofences/events endpoint;
 * missing input fails outright, while a request exception is logged and returns retryOrFail.
 */
package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel

/**
 * Sends the geofence events of one update (gzip + base64 of their JSON) to the server.
 */
class GeofenceEventSubmissionJob(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        // Missing input is a plain failure, since a retry would see the same input data.
        val events = inputData.getString("geofence_events") ?: return Result.failure()
        return try {
            val requests = RequestManager.get()
                ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
            pilgrimStore.apiClient()
                .prepare(requests.create("geofences/events", BasePilgrimResponse::class.java, mapOf("events" to events)))
                .execute()
            // Success depends only on execute not throwing; the response body is not inspected
            // here.
            Result.success()
        } catch (e: Exception) {
            pilgrimStore.logger.log(LogLevel.ERROR, "Could not submit geofence events", e)
            retryOrFail()
        }
    }
}
