/*
 * Decides whether the device is currently within a radius of the user's saved home or work
 * position, and returns the answer as WorkManager output data. The target coordinates come from
 * UserEvvolor, and the current fix comes from a one-shot LocationTracker request. A CountDownLatch
 * blocks the worker until the listener delivers a fix, reports a connection failure, or five
 * seconds pass. Every path ends in Result.success, and the output keys say which case happened.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import android.location.Location
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.evvolor.core.ApplicationLifecycleManager
import com.evvolor.core.UserEvvolor
import com.evvolor.locationtracker.LocationListener
import com.evvolor.locationtracker.LocationTracker
import com.evvolor.logger.Logger
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HWLCWorker(context: Context, workerParams: WorkerParameters) :CoroutineWorker(context, workerParams){
    companion object {

        /**
         * Builds the worker input from a JSON payload; optInt yields 0 when "radius" is absent, so
         * the 100000 default below is reached only when the key was never put at all.
         */
        fun inputData(json: JSONObject): Data.Builder {
            return Data.Builder()
                .putString("location_goal", json.optString("location_goal"))
                .putInt("radius", json.optInt("radius"))
        }
    }

    override suspend fun doWork(): Result {
        Logger.d("HWLCWorker", "doWork()")

        val savedLocationGoal = inputData.getString("location_goal")
        val radius = inputData.getInt("radius", 100000)
        var location = Location("")
        // Any goal other than exactly "Home" or "Work" leaves the latitude at 0.0 and falls into
        // the skip branch below.
        if (savedLocationGoal=="Home") {
            location.latitude = UserEvvolor.getInstance().homeLatitude
            location.longitude = UserEvvolor.getInstance().homeLongitude
        } else if (savedLocationGoal=="Work") {
            location.latitude = UserEvvolor.getInstance().workLatitude
            location.longitude = UserEvvolor.getInstance().workLongitude
        }
        if (location.latitude==0.0){
            Logger.d("HWLCWorker", "skipWork - because there is no saved location")
            return Result.success()
        }
        // Counted down by either onLocationReceived or onConnectionFailed, so the wait below can
        // end before the timeout.
        val latch = CountDownLatch(1)
        var location_permission = true
        // Captured and written by the listener callbacks, then read after the latch wait.
        var currentLocation: Location? = null
        val locationTracker = LocationTracker()
        locationTracker.init(applicationContext, !ApplicationLifecycleManager.isAppInForeground(),  object : LocationListener {
            override fun onLocationReceived(location: Location?, pauseTime: Long) {
                if (location != null) {
                    currentLocation = location
                }
                latch.countDown() // Release the latch to unblock the calling thread
            }

            override fun onMissingLocationPermission() {
                location_permission = false
            }

            override fun onConnectionFailed(connectionResult: Int) {
                latch.countDown() // Release the latch to unblock the calling thread
            }
        })

        // This check sees false only if onMissingLocationPermission ran during init, before this
        // line is reached.
        if (!location_permission) {
            Logger.d("HWLCWorker", "skipWork - because there is no location permission")
            return Result.success(workDataOf("gps_permission" to 0))
        }

        // The same background flag passed to init is passed again here, taken from whether the app
        // is in the foreground.
        locationTracker.request(2, !ApplicationLifecycleManager.isAppInForeground())

        try {
            // A timeout or interrupt leaves currentLocation null, which leads to the
            // gps_permission 0 result below.
            latch.await(5, TimeUnit.SECONDS) // Wait for a maximum of 5 seconds then release the latch
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        if (currentLocation == null) {
            Logger.d("HWLCWorker", "skipWork - because can not fetch current location")
            return Result.success(workDataOf("gps_permission" to 0))
        }

        val distance = (currentLocation!!.distanceTo(location)).toInt()
        // Distance is in whole metres, for example 150 m against a radius of 200 gives true and
        // reason 0, while a radius of 0 can never give true.
        val isHWLC = distance < radius
        val reason = if (isHWLC) 0 else 3
        Logger.d(
            "HWLCWorker",
            "finishWork()"
        )
        return Result.success(workDataOf("display.hwlc" to isHWLC,
            "reason.hwlc" to reason,
            "location_origin" to savedLocationGoal,
            "saved_location_lat" to location.latitude,
            "saved_location_lon" to location.longitude,
            "distance_from_location" to distance,
            "current_location_lat" to currentLocation!!.latitude,
            "current_location_lon" to currentLocation!!.longitude,
            "gps_permission" to 1) )
    }
}
