/*
 * Runs a repeating user-state request as a chain of one-time WorkManager jobs, each starting five
 * minutes after it is queued and only while a network is connected. start queues the first job
 * under the unique name USER_STATE, each run that finds the user logged in queues the next one,
 * and stopPeriodic cancels the jobs by tag.
 */
package com.evvolor.core.status_bit

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.evvolor.core.Core
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logger.Logger
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class UserStateWorker(context : Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        fun start() {
            Logger.d("UserStateWorker", "schedule")
            // KEEP ignores this request while a USER_STATE job is pending or running, so repeated
            // calls to start do not reset the five-minute delay.
            schedule(ExistingWorkPolicy.KEEP)
        }

        private fun schedule(policy: ExistingWorkPolicy) {
            WorkManager.getInstance().enqueueUniqueWork(
                "USER_STATE", policy,
                OneTimeWorkRequest.Builder(UserStateWorker::class.java)
                    .addTag("USER_STATE")
                    .setInitialDelay(5, TimeUnit.MINUTES)
                    .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                )
                .build()
            )
        }

        fun stopPeriodic() {
            WorkManager.getInstance().cancelAllWorkByTag("USER_STATE")
        }
    }

    override suspend fun doWork(): Result {
        // When this flag is false nothing new is queued, so the chain stops until start is called
        // again.
        if(Core.getInstance().sharedPreferences.getBoolean("LoggedIn", false)) {
            val request: ApiRequest<JSONObject> = UserStateRequest()
            request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))
            Logger.d("UserStateWorker", "doWork()")
            // This work is still running, so KEEP would drop the next run; append it instead.
            schedule(ExistingWorkPolicy.APPEND)
        }
        // Success is returned either way; the result does not depend on the outcome of the
        // request.
        return Result.success()
    }
}
