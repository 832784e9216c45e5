/*
 * Checks whether the device location settings meet a high-accuracy location request and, when they
 * don't, asks the user to turn them on. allow() starts an asynchronous settings check: success
 * finishes the step at once with done(true), RESOLUTION_REQUIRED opens the in-app resolution
 * dialog under request code 100, and other failures open the system location settings screen. The
 * dialog's answer comes back through onActivityResult, which finishes the step only on RESULT_OK.
 * isPermissionGranted does not use that check; it reads the GPS provider state directly.
 */
package com.evvolor.app.onboarding.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.LocationManager
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger

class GPSPermissionFragment : PermissionFragment() {
    override val title: String = Dictionary.get("Permission_GPS_title")
    override val subtitle: String = Dictionary.get("Permission_GPS_text")
    private val deniedTitle: String = "Permission_GPS_title"
    private val deniedSubtitle: String = "Permission_GPS_not_now_dialogue"
    override val nextBtn: String = "OB_location_permissions_button"
    override val image = R.drawable.gps_permission
    private val TAG = "GPSPermission"

    override fun notNowMessage(): String {
        return Dictionary.get("Permission_GPS_not_now_dialogue")
    }

    override fun allow() {
        // A single PRIORITY_HIGH_ACCURACY request makes the check require the settings that
        // high-accuracy location needs, not just any location source.
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val task = LocationServices.getSettingsClient(requireActivity())
            .checkLocationSettings(builder.build())

        // Runs when the settings task completes; getResult rethrows a failed check as
        // ApiException, so the catch block handles every unsatisfied case.
        task.addOnCompleteListener { task ->
            // Falls back to the system location settings when the in-app dialog can't be shown
            var callNativeMessage = false

            try {
                // The response value is unused; reaching the next line at all means the settings
                // already satisfy the request.
                val response = task.getResult(ApiException::class.java)
                Logger.d(TAG, "gps already enabled")
                done(true)
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // Both the cast and the launch can fail; either failure sets callNativeMessage
                    // so the user still reaches the system settings screen.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = exception as ResolvableApiException
                        // Uses the fragment's own startIntentSenderForResult so the answer arrives
                        // in this fragment's onActivityResult; request code 100 must match the
                        // code checked there.
                        this.startIntentSenderForResult(
                            resolvable.resolution.intentSender,
                            100,
                            null,
                            0,
                            0,
                            0,
                            null
                        )
                        Logger.d(TAG, "open in-app request")
                    } catch (e: IntentSender.SendIntentException) {
                        Logger.e(TAG, "error", e)
                        callNativeMessage = true
                    } catch (e: ClassCastException) {
                        Logger.e(TAG, "error", e)
                        callNativeMessage = true
                    }

                    else -> callNativeMessage = true
                }

                // Also reached for any status code other than RESOLUTION_REQUIRED.
                if (callNativeMessage) {
                    Logger.d(TAG, "open settings")
                    // No result is awaited from this screen, so done is not called on this path.
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 100 from the resolution dialog is handled; other codes are passed
            // to super only.
            100 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    Logger.d(TAG + ": ", "On")
                    done(true)
                }

                else -> {
                    // Declining the dialog only logs; done is not called.
                    Logger.d(TAG + ": ", "Off")
                }
            }
        }
    }

    /**
     * Uses Core.instance.context rather than the fragment's context, and checks only GPS_PROVIDER,
     * so another enabled provider does not count.
     */
    override fun isPermissionGranted(): Boolean {
        val locationManager =
            Core.instance.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun getScreenName(): String {
        return "Location Full Accuracy Permission"
    }

    override val permissionName: String get() {
        return "LOCATION_HIGH_ACCURACY"
    }
}
