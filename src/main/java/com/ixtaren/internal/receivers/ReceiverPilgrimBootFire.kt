/*
 * One broadcast receiver is both the target of the SDK's location and activity-transition updates
 * and the switch that starts or stops them. onReceive routes each intent: fused location results
 * go to a worker, activity transitions go to the engine on a background thread, and boot or
 * register intents call register or unregister. register has the fused provider and activity
 * recognition deliver to the same PendingIntent built by updatesIntent, so unregister can remove
 * both by rebuilding that identical intent. register also enqueues the periodic workers that
 * unregister cancels by name.
 */
package com.ixtaren.internal.receivers

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.sdk.core.util.compat.PendingIntentFlags
import app.work.setRandomInitialDelay
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.util.LocationFetcher
import com.ixtaren.internal.workers.daily.PilgrimReportWorker
import com.ixtaren.internal.workers.daily.StillSailingWorker
import com.ixtaren.internal.workers.immediate.FusedLocationUpdateReceivedWorker
import com.ixtaren.internal.workers.periodic.LocationRefreshWorker
import com.ixtaren.internal.workers.periodic.TrailsWorker
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Starts and stops the SDK's location and activity updates and its periodic jobs (on request, after
 * boot), and receives those updates.
 */
class ReceiverPilgrimBootFire : BroadcastReceiver() {

    /**
     * The branches are checked in order; an intent that matches none of them is ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Preferences supply the enabled flag and hold the stored motion state.
        val preferences = PilgrimPreferences(context)
        when {
            LocationResult.hasResult(intent) -> {
                // hasResult was checked just above, so the result is non-null; each fix is wrapped
                // before being queued for the worker.
                val locations = LocationResult.extractResult(intent)!!.locations.map { FoursquareLocation(it) }
                FusedLocationUpdateReceivedWorker.enqueueWork(context, locations, true)
            }
            ActivityTransitionResult.hasResult(intent) -> {
                // goAsync keeps the broadcast pending while the thread runs; it stays pending
                // until finish is called.
                val pendingResult = goAsync()
                thread {
                    try {
                        // When the engine has no instance the transition is dropped, but the
                        // finally block still finishes the broadcast.
                        PilgrimEngine.getInstance()?.processMotion(
                            ActivityRecognitionResult.extractResult(intent),
                            ActivityTransitionResult.extractResult(intent)!!,
                            BackgroundWakeupSource.ACTIVITY_TRANSITION
                        )
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
            // Handles boot, or any intent carrying EXTRA_REGISTER, whether its value is true or
            // false.
            intent.action == Intent.ACTION_BOOT_COMPLETED || intent.hasExtra(EXTRA_REGISTER) -> {
                if (intent.getBooleanExtra(EXTRA_CLEAR_MOTION_STATE, false)) {
                    // Removing the saved speed state makes the next BaseSpeedStrategy start from
                    // UNKNOWN with no stored location.
                    preferences.prefs.edit().remove(BaseSpeedStrategy.STATE_KEY).apply()
                }
                // After boot there is no extra: updates come back when the SDK was started.
                if (intent.getBooleanExtra(EXTRA_REGISTER, true) && preferences.isEnabled()) {
                    // Uses the running components' detector when there is one, else builds one
                    // from the preferences.
                    register(context, PilgrimComponents.getInstance()?.configChangeDetector() ?: ConfigChangeDetector(preferences))
                } else {
                    // An explicit false, or a disabled SDK, removes the updates and cancels the
                    // periodic jobs.
                    unregister(context)
                }
            }
        }
    }

    companion object {
        /**
         * Extra naming whether to register (true) or unregister (false).
         */
        const val EXTRA_REGISTER = "PilgrimBootService.EXTRA_REGISTER"
        /**
         * When true, the stored motion state is cleared before registering or unregistering.
         */
        const val EXTRA_CLEAR_MOTION_STATE = "PilgrimBootService.EXTRA_CLEAR_MOTION_STATE"
        /**
         * Each key is both the unique work name and the tag, so unregister can cancel the jobs by
         * the same keys.
         */
        private val PERIODIC_WORK = mapOf(
            "LocationRefreshWorker" to LocationRefreshWorker::class.java,
            "TrailsWorker" to TrailsWorker::class.java,
            "StillSailingWorker" to StillSailingWorker::class.java,
            "PilgrimReportWorker" to PilgrimReportWorker::class.java
        )

        /**
         * Request code 1 and an explicit intent to this receiver give the same PendingIntent on
         * every call. That lets location and activity updates share it and later be removed with
         * it. FLAG_UPDATE_CURRENT reuses an existing intent and replaces its extras.
         */
        private fun updatesIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
            context, 1, Intent(context, ReceiverPilgrimBootFire::class.java),
            PendingIntentFlags.withSdkFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        /** Asks for locations at the polling rate and for activity transitions, and plans the jobs. */
        @SuppressLint("MissingPermission")
        fun register(context: Context, settings: ConfigChangeDetector) {
            // Without fine location nothing is requested or scheduled, not even the periodic jobs.
            if (!LocationFetcher.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                FsLog.d("ReceiverPilgrimBootFire", "No location permission, the SDK waits")
                return
            }
            val stopDetect = settings.stopDetect()
            // Example: a 300 s polling interval asks for a fix every 300000 ms. With no
            // stop-detect settings, fixes are accepted as often as every 60 s at balanced
            // priority.
            val request = LocationRequest.create()
                .setInterval(TimeUnit.SECONDS.toMillis(settings.pollingIntervalSeconds()))
                .setFastestInterval(TimeUnit.SECONDS.toMillis(stopDetect?.fastestIntervalInSeconds ?: 60L))
                .setPriority((stopDetect?.locationPriority ?: LocationPriority.BALANCED).systemValue)
            // Updates come back to onReceive as LocationResult intents.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, updatesIntent(context))

            // Activity recognition is a runtime permission only from Android 10 (Q); earlier
            // versions need no check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                LocationFetcher.hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
            ) {
                // Only ENTER transitions of these five activities are requested.
                val transitions = listOf(
                    DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING,
                    DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE
                ).map {
                    ActivityTransition.Builder().setActivityType(it)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
                }
                ActivityRecognition.getClient(context)
                    .requestActivityTransitionUpdates(ActivityTransitionRequest(transitions), updatesIntent(context))
            }

            val workManager = WorkManager.getInstance(context)
            // The daily jobs get a random initial delay. LocationRefreshWorker runs every 15
            // minutes, WorkManager's minimum period, and TrailsWorker every 4 hours.
            PERIODIC_WORK.forEach { (name, worker) ->
                val daily = worker == StillSailingWorker::class.java || worker == PilgrimReportWorker::class.java
                val builder = if (daily) {
                    PeriodicWorkRequest.Builder(worker, 1, TimeUnit.DAYS).setRandomInitialDelay()
                } else if (worker == LocationRefreshWorker::class.java) {
                    PeriodicWorkRequest.Builder(worker, 15, TimeUnit.MINUTES)
                } else {
                    PeriodicWorkRequest.Builder(worker, 4, TimeUnit.HOURS)
                }
                // KEEP leaves an already scheduled job untouched, so repeated register calls do
                // not reset its timing.
                workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, builder.addTag(name).build())
            }
        }

        @SuppressLint("MissingPermission")
        fun unregister(context: Context) {
            // Removal needs the same PendingIntent that register used, which updatesIntent
            // rebuilds.
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(updatesIntent(context))
            // Uses the same permission check as register.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                LocationFetcher.hasPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
            ) {
                ActivityRecognition.getClient(context).removeActivityTransitionUpdates(updatesIntent(context))
            }
            val workManager = WorkManager.getInstance(context)
            // Cancels every periodic job by its unique name.
            PERIODIC_WORK.keys.forEach { workManager.cancelUniqueWork(it) }
        }
    }
}
