package co.dalnorex.terra.googlefit.schedulers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.enums.CustomPermissions
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.getters.Activity
import kotlinx.coroutines.CompletableDeferred
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class ActivitySchedulerWorker(private val context: Context, private val params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val sharedPrefs = context.getSharedPreferences(
            "co.dalnorex.terra.prefs",
            Context.MODE_PRIVATE
        )

        // Both ids must already be stored; a missing one throws here and the run fails before any
        // fetch.
        val devID = sharedPrefs.getString("co.dalnorex.dev.id", null)!!
        val referenceID = sharedPrefs.getString("co.dalnorex.co.gfit.userid", null)!!

        val permissionsSet = sharedPrefs.getStringSet(
            "co.dalnorex.googlefit.custom.permissions",
            emptySet()
        )

        // An empty or absent custom set falls back to the activity defaults, which also keeps
        // reduce, which throws on an empty list, from running.
        val permissions = if(permissionsSet.isNullOrEmpty()){
            GoogleFitPermissions.ACTIVITY.permissions.toSet()
        }else{
            // Each stored name must match a CustomPermissions constant exactly, or valueOf throws.
            permissionsSet.map { CustomPermissions.valueOf(it).correspondingGoogleFitPermissions() }.reduce {
                    acc, it -> acc union it
            }.toSet()
        }

        val activity = Activity(
            devID,
            referenceID,
            context,
            permissions
        )

        try {
            // Resume from the last successful sync, or from the start of today if none was stored
            val accessStartTime: Date = Date.from(Instant.ofEpochSecond(sharedPrefs.getLong("co.dalnorex.autotime.gfit.activity", LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond())))

            val accessEndTime = Date.from(Instant.now())

            // doWork waits for the read and the post, and a failure of either is retried.
            val fetched = CompletableDeferred<Boolean>()
            activity.getActivityData(
                accessStartTime,
                accessEndTime
            ) {
                // Saves accessEndTime, in epoch seconds, as the next start once the read and the
                // post succeeded; after a failure the next run starts from the same point.
                if (it) sharedPrefs.edit()
                    .putLong("co.dalnorex.autotime.gfit.activity", accessEndTime.toInstant().epochSecond)
                    .apply()
                fetched.complete(it)
            }
            if (!fetched.await()) return Result.retry()
        } catch (e: Exception) {
            return Result.retry()
        }

        return Result.success();
    }
    companion object{

    }
}
