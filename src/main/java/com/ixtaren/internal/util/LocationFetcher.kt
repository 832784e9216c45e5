/*
 * Checks location permissions and GPS state, and turns the fused provider's callback-based updates
 * into one blocking request. fetchLocation registers a callback on the given looper and waits on a
 * ResultFuture. The first result, a loss of availability, a failed request or a timeout fills that
 * future. The callback is removed before returning. Because the call blocks, the looper must
 * belong to another thread that keeps running.
 */
package com.ixtaren.internal.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.log.PilgrimLogger2
import app.util.tasks.safe
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.pilgrim.LogLevel

object LocationFetcher {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether the GPS provider is on. */
    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    @JvmStatic
    fun locationAuthorization(context: Context): LocationAuthorization = when {
        !hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            !hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) -> LocationAuthorization.DENIED
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> LocationAuthorization.ALWAYS
        else -> LocationAuthorization.WHEN_IN_USE
    }

    /**
     * Asks for the request's updates on the looper and waits for the first result, or until the
     * request's duration has passed without one. Must run off that looper's thread.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun fetchLocation(
        context: Context,
        client: FusedLocationProviderClient,
        looper: Looper,
        request: LocationRequest,
        logger: PilgrimLogger2
    ): Outcome<LocationResult> {
        // Only fine location counts here; coarse alone returns an error.
        if (!hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return Outcome(null, IllegalStateException("The app does not have location permission"))
        }
        // The future keeps only the first value, so callbacks after it are ignored.
        val future = ResultFuture<Outcome<LocationResult>>()
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                future.set(Outcome(result, null))
            }

            override fun onLocationAvailability(availability: LocationAvailability) {
                // A report that location is available does nothing; only a loss of availability
                // ends the wait.
                if (!availability.isLocationAvailable) {
                    future.set(Outcome(null, IllegalStateException("Location is not available")))
                }
            }
        }
        // A failed request completes the future with the task's exception.
        client.requestLocationUpdates(request, callback, looper)
            .addOnFailureListener { future.set(Outcome(null, it)) }
        // A request whose duration passes without a fix just stops, with no callback.
        if (request.durationMillis != Long.MAX_VALUE) {
            // The cancel runs on the looper after the request's duration and releases the wait
            // with a cancellation.
            Handler(looper).postDelayed({ future.cancel(true) }, request.durationMillis)
        }
        try {
            // A cancelled future holds a null result, which becomes the cancellation error.
            return future.result.result ?: Outcome(null, IllegalStateException("Location request cancelled"))
        } finally {
            // Runs on every path, including a thrown error, so no callback stays registered.
            client.removeLocationUpdates(callback).safe()
            logger.log(LogLevel.DEBUG, "Single location request finished")
        }
    }
}
