/*
 * Schedules a one-time background job to run at the next local midnight once a network connection
 * is available, and can cancel it. The unique name combined with REPLACE keeps at most one job
 * pending, so calling schedule again moves the run instead of adding a second.
 * DailyActivityDateChangeWorker calls schedule again at the end of each logged-in run, which makes
 * the job repeat daily.
 */
package com.evvolor.activityrecognition.dailyActivity

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.Calendar
import java.util.concurrent.TimeUnit

object DailyActivityDateChange {

    private const val DATE_CHANGE = "DATE_CHANGE"

    fun schedule(context: Context?) {
        val currentDate = Calendar.getInstance()
        val now = currentDate.timeInMillis
        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)
        // Rolling forward to tomorrow's midnight makes the delay equal to the time left in the
        // current day.
        currentDate.add(Calendar.DATE, 1)
        val timeToEndOfDay = currentDate.timeInMillis
        // The division is done on Double values, so the delay is rounded up to whole
        // seconds. For example, 90,500 ms gives 91.
        val differenceInSec = Math.ceil((timeToEndOfDay - now) / 1000.0).toInt()

        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        val work = OneTimeWorkRequest.Builder(DailyActivityDateChangeWorker::class.java)
                .addTag(DATE_CHANGE)
                .setConstraints(constraints)
                .setInitialDelay(differenceInSec.toLong(), TimeUnit.SECONDS)
                .build()

        WorkManager.getInstance(context!!).enqueueUniqueWork(DATE_CHANGE, ExistingWorkPolicy.REPLACE, work)
    }

    fun stop(context: Context?) {
        // Cancels by tag; every request built in schedule carries this tag.
        WorkManager.getInstance(context!!).cancelAllWorkByTag(DATE_CHANGE)
    }
}
