package co.dalnorex.terra.samsung.schedulers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.getters.Body
import com.google.android.libraries.healthdata.HealthDataService
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

class BodySchedulerWorker(private val context: Context, private val params: WorkerParameters) :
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

        val bodyNatively = Body(healthStore, devId, userId!!)


        // The fetch runs on a plain thread, so doWork reports success without waiting for it. The
        // saved resume point is in epoch seconds; without one, the start is midnight UTC of the
        // local date.
        Thread(Runnable {
            // Resume from the last successful sync, or from the start of today
            val startDate =
                Date.from(Instant.ofEpochSecond(sharedPreferences.getLong("co.dalnorex.autotime.body", LocalDate.now().atStartOfDay().toInstant(
                    ZoneOffset.UTC).epochSecond)))

            val endDate = Date.from(Instant.now())

            // The callback moves the resume point to the current time. If it never runs, the next
            // run starts again from the old point.
            bodyNatively.getBodyData(startDate, endDate) {
                sharedPreferences.edit().putLong("co.dalnorex.autotime.body", Instant.now().epochSecond).apply()
            }

        }).start()


        return Result.success()
    }

    companion object
}
