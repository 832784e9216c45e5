/*
 * Runs as a WorkManager background job that reads today's body data through Body and waits for its
 * callback. It reads the device ID, a reference ID and optional custom permission names from the
 * app's private shared preferences, builds the permission set, then asks Body for data from local
 * midnight to now. A true callback result gives Result.success, while false or an exception inside
 * the try gives Result.retry.
 */
package co.dalnorex.terra.googlefit.schedulers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.dalnorex.terra.enums.CustomPermissions
import co.dalnorex.terra.googlefit.enums.GoogleFitPermissions
import co.dalnorex.terra.googlefit.getters.Body
import kotlinx.coroutines.CompletableDeferred
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class BodySchedulerWorker(private val context: Context, private val params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val sharedPrefs = context.getSharedPreferences(
            "co.dalnorex.terra.prefs",
            Context.MODE_PRIVATE
        )

        // Both IDs must already be stored. The !! throws if either is missing, and because this
        // happens before the try block, the exception leaves doWork instead of becoming a retry.
        val devID = sharedPrefs.getString("co.dalnorex.dev.id", null)!!
        val referenceID = sharedPrefs.getString("co.dalnorex.co.gfit.userid", null)!!

        val permissionsSet = sharedPrefs.getStringSet(
            "co.dalnorex.googlefit.custom.permissions",
            emptySet()
        )

        // An absent or empty stored set falls back to the BODY defaults, and any stored names
        // replace those defaults rather than add to them. This check also keeps reduce, which
        // throws on an empty list, from ever seeing one.
        val permissions = if(permissionsSet.isNullOrEmpty()){
            GoogleFitPermissions.BODY.permissions.toSet()
        }else{
            permissionsSet.map { CustomPermissions.valueOf(it).correspondingGoogleFitPermissions() }.reduce {
                    acc, it -> acc union it
            }.toSet()
        }

        val body = Body(
            devID,
            referenceID,
            context,
            permissions
        )

        try {
            // Always starts at today's midnight, with both the date and midnight taken in the
            // device's zone. No progress is stored between runs.
            val accessStartTime = Date.from(LocalDate.now().atStartOfDay(
                ZoneId.systemDefault()).toInstant())
            val accessEndTime = Date.from(Instant.now())

            // doWork waits for the read and the post, and a failure of either is retried.
            val fetched = CompletableDeferred<Boolean>()
            body.getBodyData(
                accessStartTime,
                accessEndTime
            ) { fetched.complete(it) }
            if (!fetched.await()) return Result.retry()
        } catch (e: Exception) {
            return Result.retry()
        }

        return Result.success();
    }
    companion object{

    }
}
