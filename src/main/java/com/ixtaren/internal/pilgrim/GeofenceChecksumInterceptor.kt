/*
 * Checks every Pilgrim API response, except geofence fetch responses, for a geofence checksum and
 * compares it with the stored one. A new checksum, while fetching is enabled, disables fetching
 * and enqueues a unique immediate fetch job that carries that checksum. If a checksum is stored
 * but the response has none, all geofence data is wiped through GeofenceManager. That manager
 * registers this interceptor in onInit and supplies the preferences, the logger and the wipe call.
 * Calls run one at a time under a private lock.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.sdk.core.jobs.util.WorkDefaults
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2
import com.ixtaren.internal.jobs.EvernoteFetchGeofencesImmediateJob
import com.ixtaren.internal.network.interceptor.ResponseInterceptor
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.pilgrim.LogLevel

internal class GeofenceChecksumInterceptor(private val appContext: Context, private val geofenceManager: GeofenceManager) :
    ResponseInterceptor {

    /**
     * Makes each read and update of the checksum and fetch flag atomic across concurrent responses
     * handled by this instance.
     */
    private val lock = Any()

    /**
     * Whenever we make any calls (except for fetchGeofences) we check the checksum
     * to compare with previous checksum
     */
    override fun <T : FoursquareType> onResponse(v2Response: ResponseV2<T>?) {
        synchronized(lock) {
            val preferences = geofenceManager.services.preferences
            try {
                val result = v2Response?.result ?: return
                if (result !is BasePilgrimResponse) return
                val isGeofenceFetchResponse = result is FetchGeofencesResponse
                if (isGeofenceFetchResponse) {
                    // Fetch responses are not handled here
                    return
                }

                val savedGeofenceChecksum = preferences.prefs.getString("geofence_checksum", null)
                val responseGeofenceChecksum = result.geofenceChecksum
                // False only when a checksum is stored and the response has none, for example
                // saved "a" and response null; that case falls through to the wipe below.
                val shouldCheckGeofences = savedGeofenceChecksum == null || responseGeofenceChecksum != null

                if (shouldCheckGeofences) {
                    // The fetch flag defaults to true when never written. Clearing it before
                    // enqueuing stops later responses with the same new checksum from enqueuing
                    // again until the flag is set back to true.
                    if (responseGeofenceChecksum != null && responseGeofenceChecksum != savedGeofenceChecksum &&
                        preferences.prefs.getBoolean("fetch_geofences", true)
                    ) {
                        // Checksum has changed so we need to fetch geofences
                        preferences.setFetchGeofences(false)
                        val fetchGeofencesOneTimeWork =
                            WorkDefaults.configureRequest(OneTimeWorkRequestBuilder<EvernoteFetchGeofencesImmediateJob>())
                        // The new checksum is handed to the fetch job as its "geofenceChecksum"
                        // input.
                        val fetchGeofencesInputData = WorkDefaults.configureData(Data.Builder(), 0L, 1)
                            .putString("geofenceChecksum", responseGeofenceChecksum)
                            .build()
                        fetchGeofencesOneTimeWork.setInputData(fetchGeofencesInputData)
                        val requestToEnqueue = fetchGeofencesOneTimeWork.build()
                        // KEEP with a fixed unique name drops this request if a job with that name
                        // is already pending or running.
                        WorkManager.getInstance(appContext)
                            .enqueueUniqueWork("EvernoteFetchGeofencesImmediateJob", ExistingWorkPolicy.KEEP, requestToEnqueue)
                    }
                    return
                }

                // A checksum is stored but the response carries none, so drop the stored geofence data
                geofenceManager.clearGeofenceData()
                // On this path the response checksum is always null, so the stored checksum is
                // cleared and the next response goes through the shouldCheckGeofences branch.
                preferences.setGeofenceChecksum(responseGeofenceChecksum)
            } catch (e: Exception) {
                // Turning the flag back on means a failure partway through does not leave geofence
                // fetching disabled.
                geofenceManager.services.logger.record(LogLevel.DEBUG, "Something went wrong while intercepting response for geofences", e)
                // Re-enable geofence fetching after a failure
                preferences.setFetchGeofences(true)
            }
        }
    }
}
