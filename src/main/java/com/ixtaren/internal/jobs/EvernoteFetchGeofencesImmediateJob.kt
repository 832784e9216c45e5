/*
 * Worker that fetches geofences around the newest stored location and saves the returned area, the
 * geofences and the checksum it was started with. Without a stored location it succeeds at once; a
 * missing request manager or any other exception is logged and the result of retryOrFail is
 * returned. Whatever the outcome, the finally block sets the fetch-geofences preference to true.
 */
package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.WorkerParameters
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.tables.LocationTable
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.pilgrim.GeofenceManager
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel

/**
 * Fetches the geofences around the last location after the server's geofence checksum changed.
 */
class EvernoteFetchGeofencesImmediateJob(context: Context, workerParameters: WorkerParameters) :
    PilgrimWorker(context, workerParameters) {

    override fun doWork(): Result {
        val preferences = pilgrimStore.preferences()
        val checksum = inputData.getString("geofenceChecksum")
        return try {
            val location = pilgrimStore.database().table(LocationTable::class.java).latest()?.location
                ?: return Result.success()
            val requests = RequestManager.get()
                ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")
            val response = pilgrimStore.networkClient().execute(requests.fetchGeofences(location, checksum)).result
            // A null result leaves the area, geofences and checksum as they were, so the stored
            // checksum does not advance.
            if (response != null) {
                preferences.setGeofenceArea(Fson.toJson(response.area, object : TypeToken<GeofenceRegion>() {}))
                response.geofences?.let { getPilgrimSdk().getFeature(GeofenceManager::class.java)?.replaceGeofences(it) }
                // The checksum is saved only after the area and geofences have been stored.
                preferences.setGeofenceChecksum(checksum)
            }
            Result.success()
        } catch (e: Exception) {
            pilgrimStore.logger.log(LogLevel.ERROR, "Could not fetch geofences", e)
            retryOrFail()
        } finally {
            preferences.setFetchGeofences(true)
        }
    }
}
