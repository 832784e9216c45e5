/*
 * Base for WorkManager coroutine workers that hand work to a callback-driven call and wait for it
 * to report back. A subclass passes callback to its request and calls workStart, which blocks on a
 * one-shot latch. onResponse releases the latch through jobFinished, and failure releases it
 * through jobRetry, which first switches result to retry. The latch counts down only once, so any
 * wait after the release returns at once.
 */
package com.evvolor.core

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.logger.Logger
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

abstract class BaseAsyncWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    abstract val action: String
    abstract val TAG: String

    private val countDownLatch = CountDownLatch(1)
    /**
     * Stays success unless jobRetry has run, so jobFinished returns retry if a retry was reported
     * earlier.
     */
    protected var result: ListenableWorker.Result = ListenableWorker.Result.success()
        private set

    // Blocks until the job reports it finished or needs a retry
    protected fun workStart() {
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    open fun jobRetry(action: String) {
        Logger.d(TAG, "jobRetry:$action")
        result = ListenableWorker.Result.retry()
        countDownLatch.countDown()
    }

    open fun jobFinished(action: String): ListenableWorker.Result {
        Logger.d(TAG, "jobFinished:$action")
        countDownLatch.countDown()
        return result
    }

    val callback: GeneralCallback<JSONObject> = object : GeneralCallback<JSONObject>() {
        override fun onResponse(data: JSONObject) {
            jobFinished(action)
        }

        override fun failure(error: String) {
            jobRetry(action)
        }
    }

}
