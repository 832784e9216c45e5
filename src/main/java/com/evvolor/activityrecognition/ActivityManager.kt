/*
 * Holds a process-wide singleton that starts and stops activity recognition and relays detected
 * activities to stored listeners. init must run before startActivityRecognition or
 * stopActivityRecognition, because both read the lateinit notification bundle. Starting launches
 * the recognition service with a foreground flag, schedules the dormancy watchdog and the daily
 * date-change job, and sends a status code. Stopping cancels these, stops the daily service and
 * stops the Pilgrim manager. broadcastDetectedActivity sends each activity as a local broadcast,
 * and messageReceiver reads the same extra key and passes each non-null activity to every stored
 * callback.
 */
package com.evvolor.activityrecognition

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evvolor.activityrecognition.activityDetection.ActivityRecognitionService
import com.evvolor.activityrecognition.activityDetection.DetectedActivity
import com.evvolor.activityrecognition.dailyActivity.DailyActivityDateChange
import com.evvolor.activityrecognition.dailyActivity.DailyActivityService
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.pilgrim.PilgrimSdkManager
import com.evvolor.core.Core
import com.evvolor.core.status_bit.StatusBit
import com.evvolor.core.utils.NotificationBundle
import com.evvolor.core.utils.Utils

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * It's only dealing of recognizing activities. it's not dealing with displaying it in the list
 */
class ActivityManager private constructor() {

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // This reads the key that broadcastDetectedActivity writes; if the extra is missing
            // the result is null and no callback runs.
            intent.getParcelableExtra<DetectedActivity>("EXTRA_DETECTED_ACTIVITY")
                .also { detectedActivity ->
                    callbacks.forEach { callback ->
                        detectedActivity?.let { callback.invoke(it) }
                    }
                }
        }
    }

    /**
     * messageReceiver invokes these listeners in list order, once for each activity it receives.
     */
    private var callbacks: MutableList<(detectedActivity: DetectedActivity) -> Unit> = ArrayList()

    companion object {
        @Volatile
        private var instance: ActivityManager? = null

        @JvmStatic
        fun getInstance(): ActivityManager = synchronized(this) {
            instance ?: ActivityManager().also { instance = it }
        }

        // While set, later startActivityRecognition calls return early without starting anything.
        private var alreadyStart = false
    }

    /**
     * This is assigned only through init. Reading it earlier throws, and both start and stop read
     * it.
     */
    lateinit var notificationBundle: NotificationBundle
        private set

//region init and stop functions
    fun init(bundle: NotificationBundle) {
        notificationBundle = bundle
    }

    fun startActivityRecognition(context: Context, inForeground: Boolean) {
        // The flag is set before any other work, so a second call does nothing until
        // stopActivityRecognition clears the flag.
        if (alreadyStart) return
        alreadyStart = true
        // The foreground flag is written into the bundle before the service receives it.
        ActivityRecognitionService.start(context, notificationBundle.bundle.also {
            it.putBoolean("APP_IN_FOREGROUND", inForeground)
        })
        DailyActivityDormantWatchDog.start()
        StatusBit.getInstance().send(14, context)
        DailyActivityDateChange.schedule(context)
    }
    //endregion

    fun stopActivityRecognition(context: Context, inForeground: Boolean) {
        // Clearing the flag first lets a later startActivityRecognition call run again.
        alreadyStart = false
        ActivityRecognitionService.stop(
            context, notificationBundle.bundle.also {
                it.putBoolean("APP_IN_FOREGROUND", inForeground)
            })
        DailyActivityDormantWatchDog.stopPeriodic()
        DailyActivityDateChange.stop(context)
        context.stopService(Intent(context, DailyActivityService::class.java))
        // Status code 13 is sent only when a network is available and the stored LoggedIn flag is
        // true.
        if (Utils.isNetworkAvailable(context) && Core.getInstance().sharedPreferences.getBoolean("LoggedIn", false)) {
            StatusBit.getInstance().send(13, context)
        }
        // The Pilgrim manager is stopped before its data is cleared.
        PilgrimSdkManager.getInstance().stop(context)
        PilgrimSdkManager.getInstance().clearAllData(context)
    }

    fun refreshDays() {
        // This reads the today property on an IO thread and discards the value, so any effect
        // comes from that getter. The method returns before the work runs.
        Completable.fromAction{
            DaysActivityManager.getInstance().today
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Local broadcasts reach only receivers in this process that are registered for this action,
     * and the Core context is used to send them.
     */
    internal fun broadcastDetectedActivity(detectedActivity: DetectedActivity) {
        val intent = Intent("ACTION_ANY_ACTIVITY_DETECTED")
        intent.putExtra("EXTRA_DETECTED_ACTIVITY", detectedActivity)
        LocalBroadcastManager.getInstance(Core.getInstance().context).sendBroadcast(intent)
    }
}
