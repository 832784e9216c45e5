package co.dalnorex.terra.samsung.schedulers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.getters.Daily
import com.google.android.libraries.healthdata.HealthDataService
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class DailySchedulerWorker(private val context: Context, private val params: WorkerParameters) :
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

        // Throws if no developer id was saved under this key before the work runs.
        val devId = sharedPreferences.getString("co.dalnorex.dev.id", null)!!
        val userId = this.getUniqueId()

        val dailyNatively = Daily(healthStore, devId, userId!!)


        // The fetch runs in doWork, which retries when it throws. The resume point, in epoch
        // seconds, is kept under the autotime.activity key; without it, the start is local
        // midnight.
        try {
            // Resume from the last successful sync, or from the start of today
            val startDate =
                Date.from(Instant.ofEpochSecond(sharedPreferences.getLong("co.dalnorex.autotime.activity", LocalDate.now().atStartOfDay(
                    ZoneId.systemDefault()).toEpochSecond())))

            val endDate = Date.from(Instant.now())

            // The callback moves the resume point to the end of the fetched range once it
            // succeeded. If it fails or never runs, the next run repeats the same range.
            dailyNatively.getDailyData(startDate, endDate) {
                if (it) sharedPreferences.edit().putLong("co.dalnorex.autotime.activity", endDate.toInstant().epochSecond).apply()
            }

        } catch (e: Exception) {
            return Result.retry()
        }


        return Result.success()
    }

    companion object
}
