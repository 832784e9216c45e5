/*
 * Worker that finishes its job at once when NetworkController.check returns false, and otherwise
 * calls workStart and returns the inherited result. The lambda handed to check also calls
 * jobFinished with the same action.
 */
package com.evvolor.core.api.network

import android.content.Context
import androidx.work.WorkerParameters
import com.evvolor.core.BaseAsyncWorker

class NetworkChangeWorker(context: Context, workerParams: WorkerParameters) : BaseAsyncWorker(context, workerParams) {
	override val TAG = "NetworkChangeWorker"
	override val action = "NETWORK_CHANGE"
	
	override suspend fun doWork(): Result {
		return if (!NetworkController.check(applicationContext) {
					jobFinished(action)
				}) {
			jobFinished(action)
		} else {
			workStart()
			result
		}
	}
	
}
