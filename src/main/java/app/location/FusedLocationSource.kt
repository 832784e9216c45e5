/*
 * Fetches one location from the fused location provider on a background caller thread. After
 * thread and permission checks, fetchLocation starts a dedicated HandlerThread whose looper
 * receives callbacks, and registers a LocationCallbackListener that settles a shared ResultFuture.
 * It then reads that future's result. The finally block unregisters the listener if one was made
 * and stops the handler thread, even when registration or the read throws.
 */
package app.location

import android.Manifest
import android.content.Context
import android.os.HandlerThread
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.util.ResultFuture
import com.ixtaren.pilgrim.LogLevel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import app.util.tasks.safe
import app.log.PilgrimLogger2

internal class FusedLocationSource(applicationContext: Context, configChangeDetector: ConfigChangeDetector?,
                          val logger: PilgrimLogger2) : LocationProviderBase() {
    private val fusedClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)

    override fun fetchLocation(context: Context): FoursquareLocation? {
        val priority = LocationPriority.LOW_POWER

        // Checked first because the method reads its result on the calling thread.
        if (LocationFetcher.isMainThread()) {
            throw IllegalStateException("Cannot request location on the main thread")
        }
        var location: FoursquareLocation? = null
        // Asks for a single update at the low-power priority; no later updates are wanted.
        val locationRequest = LocationRequest.create().setNumUpdates(1).setPriority(priority.systemValue)
        var locationListener: LocationCallbackListener? = null

        if (!LocationFetcher.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw IllegalStateException("The app does not have location permission")
        }

        // Callbacks run on this thread's looper rather than on the thread that reads the future.
        val handlerThread = HandlerThread("FusedLocationProvider - location handler thread")
        handlerThread.start()

        try {
            val locationFuture = ResultFuture<Result<FoursquareLocation>>()
            val locationHandlerThreadLooper = handlerThread.looper
            locationListener = LocationCallbackListener(locationFuture)
            fusedClient.requestLocationUpdates(locationRequest, locationListener, locationHandlerThreadLooper)
                    .addOnCanceledListener {
                        logger.logMessage(LogLevel.DEBUG, "Cancelled fetching single location")
                        locationFuture.cancel(true)
                    }
                    .addOnFailureListener { e ->
                        logger.logWithException(LogLevel.ERROR, "Exception fetching single location", e)
                        // Both cancellation and failure of the request cancel the future instead
                        // of completing it with a value.
                        locationFuture.cancel(true)
                    }
                    .safe()

            // Result stored in the future by the location callback
            val result = locationFuture.result

            // A failure Result set by the listener, such as location being unavailable or a
            // provider being disabled, becomes null through getOrNull, so the method returns null.
            if (result.isOk && result.result != null) {
                location = result.result!!.getOrNull()
            }
        } finally {
            // Null only if something threw before the listener was built, in which case there is
            // nothing to unregister.
            if (locationListener != null) {
                fusedClient.removeLocationUpdates(locationListener)
                        .safe()
            }
            handlerThread.quit()
        }
        return location
    }
}
