/*
 * Background job that fetches the current day's activity data: doWork reads a saved developer id
 * and the device's Android ID, wraps the health data client in a HealthStoreManager, and asks an
 * Activity getter for local midnight to now. A thrown fetch error becomes a retry; otherwise the
 * run succeeds.
 */
package co.dalnorex.terra.samsung.schedulers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.getters.Activity
import com.google.android.libraries.healthdata.HealthDataService
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class ActivitySchedulerWorker(
    private val context: Context,
    private val params: WorkerParameters
) :
    CoroutineWorker(context, params) {
    @SuppressLint("HardwareIds")
    private fun getUniqueId(): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    override suspend fun doWork(): Result {
        val sharedPreferences =
            context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)

        val healthDataClient = HealthDataService.getClient(context)

        val healthStore = HealthStoreManager(healthDataClient)

        // A missing developer id makes !! throw here, outside the fetch's try, so the exception
        // leaves doWork instead of producing a retry.
        val devId = sharedPreferences.getString("co.dalnorex.dev.id", null)!!
        val userId = this.getUniqueId()

        val activityNatively = Activity(healthStore, devId, userId!!)


        // The fetch runs on a plain thread, and doWork waits for it before reporting a result.
        var fetchError: Exception? = null
        val fetchThread = Thread(Runnable {
            try {
            // This is local midnight of the device's local date. No resume point is kept, so each
            // run refetches the whole day.
            val startDate =
                LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()

            val endDate = Instant.now()

            activityNatively.getActivityData(Date.from(startDate), Date.from(endDate))
            } catch (e: Exception) {
                fetchError = e
            }

        })
        fetchThread.start()
        // Join makes fetchError be read only after the thread ends; only errors thrown before
        // getActivityData returns are caught.
        fetchThread.join()


        return if (fetchError == null) Result.success() else Result.retry()
    }

    companion object
}
