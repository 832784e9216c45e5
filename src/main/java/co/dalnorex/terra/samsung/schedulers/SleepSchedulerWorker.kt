package co.dalnorex.terra.samsung.schedulers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.getters.Sleep
import com.google.android.libraries.healthdata.HealthDataService
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

class SleepSchedulerWorker(private val context: Context, private val params: WorkerParameters): CoroutineWorker(context, params){
    @SuppressLint("HardwareIds")
    private fun getUniqueId(): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
    override suspend fun doWork(): Result {
        val sp = context.getSharedPreferences("co.dalnorex.terra.prefs", Context.MODE_PRIVATE)
        val healthDataClient = HealthDataService.getClient(context)
        val healthStoreMgr = HealthStoreManager(healthDataClient)
        // Throws if the "co.dalnorex.dev.id" preference was never set, so the worker fails.
        val dev_id = sp?.getString("co.dalnorex.dev.id", null)!!
        val user_id = getUniqueId()
        val sleep = Sleep(healthStoreMgr, dev_id, user_id)
        // Fetch in doWork, retried when it throws, and record the fetch time once data has been delivered
        try {
            // Without a stored value, the window starts at today's midnight UTC. Otherwise it
            // starts at the last recorded fetch, in epoch seconds.
            val start_time =  Date.from(Instant.ofEpochSecond( sp.getLong("co.dalnorex.autotime.sleep", LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).epochSecond)))
            val end_time = Date.from(Instant.now())

            sleep.getSleepData(start_time, end_time){
                // Saved only when the callback reports success, so a fetch that fails or never
                // delivers keeps the old start time.
                if (it) sp.edit().putLong("co.dalnorex.autotime.sleep", end_time.toInstant().epochSecond).apply()
            }

        } catch (e: Exception) {
            return Result.retry()
        }
        return Result.success()
    }

    companion object {

    }
}
