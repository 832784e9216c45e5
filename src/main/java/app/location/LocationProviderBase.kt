/*
 * Provides provider-state checks over the platform LocationManager, plus a listener that turns
 * location callbacks into a completed ResultFuture. LocationCallbackListener extends both the Play
 * services LocationCallback and the platform LocationListener, so the same object can be passed to
 * either API. Each callback that carries an outcome sets the future with a success or failure
 * Result, and the rest leave it untouched.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.util.ResultFuture
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/**
 * Base class for implementing location fetching.
 */
internal abstract class LocationProviderBase : LocationProvider {

    override fun isNetworkProviderDisabled(context: Context): Boolean {
        // Only the network provider is checked here; the GPS provider is considered in
        // isAllLocationDisabled.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * True only when both the network and GPS providers are off. GPS is queried only after the
     * network provider is found disabled; for example, network off and GPS on gives false.
     */
    override fun isAllLocationDisabled(context: Context): Boolean {
        return (isNetworkProviderDisabled(context)
                && !(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER))
    }

    /**
     * Listener that completes the given future with a location, or with a failure when
     * no location can be obtained or the provider is disabled.
     */
    internal class LocationCallbackListener(private val future: ResultFuture<Result<FoursquareLocation>>) : LocationCallback(), LocationListener {

        /**
         * An available status sets nothing, which leaves the future to be completed by the result
         * callback.
         */
        override fun onLocationAvailability(availability: LocationAvailability) {
            if (!availability.isLocationAvailable) {
                future.set(Result.failure(IllegalStateException("Could not get a location object, it is not available")))
            }
        }

        override fun onLocationChanged(location: Location) {
            future.set(Result.success(FoursquareLocation(location)))
        }

        override fun onLocationResult(locationResult: LocationResult) {
            // Only the most recent location in the batch is used; a result without one becomes a
            // failure.
            val location = locationResult.lastLocation
            if (location != null) {
                future.set(Result.success(FoursquareLocation(location)))
            } else {
                future.set(Result.failure(IllegalStateException("Could not get a location object")))
            }
        }

        /**
         * A disabled provider completes the future with a failure that names the provider.
         */
        override fun onProviderDisabled(provider: String) {
            future.set(Result.failure(IllegalStateException("Provider $provider is disabled")))
        }

        override fun onProviderEnabled(provider: String) {
            // Ignore
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            // Ignore
        }
    }
}
