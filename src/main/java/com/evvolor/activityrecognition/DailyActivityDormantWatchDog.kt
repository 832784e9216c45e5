/*
 * Runs a self-rescheduling WorkManager job that restarts the activity recognition service when no
 * activity time has been recorded for a while. start enqueues a single delayed unique job, and
 * each logged-in run of doWork schedules the next run before returning. The chain continues until
 * stopPeriodic cancels it by tag or a run finds the user logged out. isDormant compares two
 * timestamps kept in the default shared preferences: the last activity time, which is initialized
 * on first use, and the last restart time, which doWork writes after each restart. No restarts
 * happen between 01:00 and 05:59; during those hours the next check is pushed to about 06:01.
 */
package com.evvolor.activityrecognition

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.evvolor.activityrecognition.activityDetection.ActivityRecognitionService
import com.evvolor.core.Core
import com.evvolor.core.status_bit.StatusBit
import com.evvolor.logger.Logger

import java.util.Calendar
import java.util.concurrent.TimeUnit

class DailyActivityDormantWatchDog(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object {
        private const val defaultPeriodic: Long = 30

        @JvmStatic
        fun start(delayInMinutes : Long = defaultPeriodic) {
            Logger.d("DORMANT_WATCHDOG", "schedule delay: $delayInMinutes")
            WorkManager.getInstance()
                .enqueueUniqueWork(
                    "DORMANT_WATCHDOG",
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(DailyActivityDormantWatchDog::class.java)
                        .addTag("DORMANT_WATCHDOG")
                        .setInitialDelay(delayInMinutes, TimeUnit.MINUTES)
                        .build()
                )
        }
        /**
         * Cancelling by tag removes the pending run, which ends the chain because only a run
         * reschedules it.
         */
        fun stopPeriodic() {
            Logger.d("DORMANT_WATCHDOG", "Cancel all work")
            WorkManager.getInstance()
                .cancelAllWorkByTag("DORMANT_WATCHDOG")
        }
    }

    /**
     * if mostProbableActivityTime is not updated within 30 minutes of sleep
     * then restart activity recognition service
     */
    override suspend fun doWork(): Result {
        if (Core.getInstance().sharedPreferences.getBoolean("LoggedIn", false)) {
            val isDormant = isDormant()
            Logger.d("DORMANT_WATCHDOG", "is Dormant: $isDormant")
            if (isDormant) {
                StatusBit.getInstance().send(101, context)
                Logger.d("DORMANT_WATCHDOG", "stopping recognition service")
                // This stops the service and restarts it 3 seconds later on the main thread. Both
                // calls set the foreground flag to false.
                ActivityRecognitionService.stop(context, ActivityManager.getInstance().notificationBundle.bundle.apply {
                    putBoolean("APP_IN_FOREGROUND", false)
                })
                Handler(Looper.getMainLooper()).postDelayed({
                    Logger.d("DORMANT_WATCHDOG", "starting recognition service")
                    ActivityRecognitionService.start(
                        context, ActivityManager.getInstance().notificationBundle.bundle.apply {
                            putBoolean("APP_IN_FOREGROUND", false)
                        })
                }, 3000) // Delay for 3 seconds

                // Recording the restart time means isDormant stays false until more than 30
                // minutes have passed since this write.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("RestartedRATime", System.currentTimeMillis()).apply()
            }
            if (isNight()) {
                Logger.d("DORMANT_WATCHDOG", "isNight: check again in morning")
                // For example, at 02:00 the next run is scheduled 241 minutes later. coerceAtLeast
                // keeps the delay at no less than 30 minutes.
                start(getTimeTillMorning().coerceAtLeast(defaultPeriodic))
            } else {
                Logger.d("DORMANT_WATCHDOG", "isDay: check again soon")
                start()
            }
        }
        else{
            Logger.d("DORMANT_WATCHDOG", "not logged in")
        }
        return Result.success()
    }

    /**
     * Only the hour and minute are set, so the current date, seconds and milliseconds carry over
     * and the result is the minutes until 06:01 today. It is called only at night (hours 1 to 5),
     * when that time is still ahead.
     */
    private fun getTimeTillMorning(): Long {
        val morningTime =
            Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 6); set(Calendar.MINUTE, 1) }
        val timeTillMorningInMil = (morningTime.timeInMillis) - System.currentTimeMillis()
        return TimeUnit.MILLISECONDS.toMinutes(timeTillMorningInMil)
    }

    /**
     * Returns true only when an activity time was already stored before this call, it is not
     * night, and more than 30 minutes have passed both since that time and since the last restart.
     * For example, with the last activity at 10:00, the last restart at 09:00 and the time now
     * 10:45, the gaps are 45 and 105 minutes, so the result is true.
     */
    fun isDormant(): Boolean {
        val previousMostProbableActivityTime =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("PreviousMostProbableGetTime", 0)
        val currentTime = System.currentTimeMillis()
        val timeSince = currentTime - previousMostProbableActivityTime
        val minutesSince = TimeUnit.MILLISECONDS.toMinutes(timeSince)
        Logger.d("DORMANT_WATCHDOG", "previous activity: $previousMostProbableActivityTime minutes passed since activity: $minutesSince")

        // A stored value of 0, meaning no restart yet, gives a very large minutesSinceRestart, so
        // it never blocks the first restart.
        val restartedRATime = PreferenceManager.getDefaultSharedPreferences(context).getLong("RestartedRATime", 0)
        val timeSinceRestart = currentTime - restartedRATime
        val minutesSinceRestart = TimeUnit.MILLISECONDS.toMinutes(timeSinceRestart)
        Logger.d("DORMANT_WATCHDOG", "previous restart: $restartedRATime minutes passed since restart: $minutesSinceRestart")

        if (previousMostProbableActivityTime == 0L) {
            // first time we run save current time as previous activity. not longer than 30 minutes from now we will check again
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("PreviousMostProbableGetTime", currentTime)
                .commit()
        }
        // This uses the value read before the write above, so the run that initializes the
        // timestamp always returns false.
        return previousMostProbableActivityTime > 0 && !isNight() && minutesSinceRestart > 30 && minutesSince > 30
    }

    private fun isNight(): Boolean {
        val hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Hours 1 through 5 inclusive cover 01:00 to 05:59 local time; the midnight hour 0 counts
        // as day.
        return hour in 1..5
    }
}
