/*
 * Saves a waist measurement to the local waist history on an IO thread and, when the report is
 * valid, also enqueues a server request for it. The two steps start independently: the request
 * does not wait for the insert, and a failed insert is only logged.
 */
package com.evvolor.app.domains.waist

import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.logger.Logger
import com.evvolor.weightlib.api.WaistRequest
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.model.MeasureWaist
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Keeps a waist measurement in the waist table; a valid report is also sent to the server.
 */
object WaistReportViewModel {

    private const val TAG = "WaistReportViewModel"

    fun saveWaistReport(measureWaist: MeasureWaist, reportIsValid: Boolean) {
        // subscribeOn(Schedulers.io()) keeps the Room insert off the caller's thread, which here
        // is the main thread of the bottom sheet.
        Completable.fromAction {
            WaistDatabase.getInstance().waistHistory().insert(listOf(measureWaist))
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                Logger.d(TAG, "Saved")
            }, { throwable -> Logger.e(TAG, "Failed", throwable) })

        if (reportIsValid) {
            val request: ApiRequest<JSONObject> = WaistRequest(measureWaist)
            // The request's default callback is wrapped first by RenewTokenCallback, then by
            // SaveCallback, and each wrapper is also given the request itself.
            request.enqueue(SaveCallback(RenewTokenCallback(request.defaultCallback, request), request))
        }
    }
}
