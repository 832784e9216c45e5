/*
 * Checks that Google Play services are present before ConfigurationManager is started from
 * registerPushNotification. The one-argument check gets a status code from GoogleApiAvailability
 * and hands it to the two-argument check. On any non-success code, that check shows the resolution
 * dialog or logs and finishes the activity, then returns false.
 */
package com.evvolor.core.utils

import android.app.Activity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.evvolor.core.configuration.ConfigurationManager
import com.evvolor.logger.Logger

class GooglePlayServices {
    fun registerPushNotification(activity: Activity): Boolean {
        if (checkPlayServices(activity)) {
            ConfigurationManager.start(activity)
            return true
        }
        return false
    }

    fun checkPlayServices(activity: Activity): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        return checkPlayServices(activity, result)
    }

    fun checkPlayServices(activity: Activity, result: Int): Boolean {
        if (result != ConnectionResult.SUCCESS) {
            val googleAPI = GoogleApiAvailability.getInstance()
            // Resolvable errors get the platform dialog, tagged with
            // PLAY_SERVICES_RESOLUTION_REQUEST so the activity can match the result; a null dialog
            // is simply not shown.
            if (googleAPI.isUserResolvableError(result)) {
                val dialog = googleAPI.getErrorDialog(
                    activity, result,
                    StaticParams.PLAY_SERVICES_RESOLUTION_REQUEST
                )
                dialog?.show()
            } else {
                Logger.i("PlayServices", "This device is not supported.")
                // When the error cannot be resolved, the activity is closed, and the caller still
                // receives false.
                activity.finish()
            }
            return false
        }
        return true
    }
}
