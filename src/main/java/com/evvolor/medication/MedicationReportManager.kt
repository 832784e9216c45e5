/*
 * Saves medication measurements to the local database, sends them to the server, and writes any
 * measurements the server returns back into the same table. The work runs in two stages on
 * RxJava's io scheduler. First comes a local upsert. Only after it succeeds is a
 * MedicationReportsStore request enqueued, and that request's callback handles the reply.
 * getMedicationMeasurement separately builds an unsaved measurement for one medication and time
 * from what the database already holds.
 */
package com.evvolor.medication

import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.api.MedicationRequest.MedicationReportsStore
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object MedicationReportManager {


    /**
     * Single-measurement form: it wraps the value in a one-element list and sets the source id to
     * 1 by default.
     */
    fun reportMedication(measurement:MedicationMeasurement, tag:String, sourceId:Int = 1, onComplete:Action? = null) {
        reportMedication(listOf(measurement), tag, sourceId, onComplete)
    }

    fun reportMedication(measurements:List<MedicationMeasurement>, tag:String, sourceId:Int, onComplete:Action?) {

        // This changes the caller's own objects, so the source id is both stored locally and sent
        // to the server.
        for (m in measurements) {
            m.sourceId = sourceId
        }

        // If any upsert throws, the error handler below only logs it. No request is sent and
        // onComplete is not called, while measurements upserted before the failure stay saved.
        Completable.fromAction {
            Logger.e(tag, "saving medication measurements locally in DB")
            for (m in measurements) {
                MedicationsDatabase.getInstance().medications().upsertMeasurement(m)
            }
        }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            // There is no observeOn, so this success handler, the enqueue and
                            // onComplete all run on an io thread rather than the caller's thread.
                            Logger.d(tag, "Saved")


                            // The request carries the same list objects that were just saved,
                            // including the stamped source id.
                            val request = MedicationReportsStore(measurements)
                            // The general callback is wrapped first in RenewTokenCallback and then
                            // in SaveCallback, and each wrapper is also given the request.
                            request.enqueue(
                                    SaveCallback(
                                            RenewTokenCallback(
                                                    object : GeneralCallback<JSONObject>() {

                                                        // A null reply is routed through failure, which only
                                                        // logs it.
                                                        override fun onNullResponse() {
                                                            super.onNullResponse()
                                                            failure("onNullResponse")
                                                            Logger.e(tag, "reportMedication() onNullResponse")
                                                        }

                                                        override fun onResponse(response: JSONObject) {
                                                            // Any response containing evvolor_error counts as a
                                                            // failure, whatever else it holds.
                                                            if (response.has("evvolor_error")) {
                                                                failure("")
                                                                Logger.e(tag, "getUserMedications() evvolor_error")
                                                            } else {
                                                                // optJSONArray gives null when data_array is missing
                                                                // or is not an array; in that case nothing is
                                                                // written back and the reply is dropped.
                                                                val measurementsArray: JSONArray? =
                                                                        response.optJSONArray("data_array")


                                                                if (measurementsArray != null) {
                                                                    // This local list shadows the outer measurements: it
                                                                    // holds the server's parsed copies, not the objects
                                                                    // that were sent.
                                                                    val measurements: List<MedicationMeasurement> =
                                                                            MedicationMeasurement.Companion.parse(measurementsArray)

                                                                    // The write-back runs in its own io Completable. Its
                                                                    // failures are only logged and never reach
                                                                    // onComplete, which has already run by then.
                                                                    Completable.fromAction {
                                                                        for (mj in measurements) {
                                                                            MedicationsDatabase.getInstance().medications().upsertMeasurement(mj)
                                                                        }
                                                                    }
                                                                            .subscribeOn(Schedulers.io())
                                                                            .subscribe(
                                                                                    {
                                                                                        Logger.d(tag, "Saved")
                                                                                    },
                                                                                    { t ->
                                                                                        Logger.e(tag, "Failed", t)
                                                                                    }
                                                                            )
                                                                }


                                                            }
                                                        }

                                                        // The error text is ignored; this override only
                                                        // logs.
                                                        override fun failure(error: String) {
                                                            Logger.e(tag, "getUserMedications() failure")
                                                        }
                                                    },
                                                    request
                                            ),
                                            request
                                    )
                            )



                            // Runs once, as soon as the request is enqueued, without waiting for
                            // the server: the callers' work needs only the local save.
                            onComplete?.run()
                        },
                        { t ->
                            Logger.e(tag, "Failed", t)
                        }
                )
    }


    /**
     * Reads the database synchronously on the calling thread and returns a new measurement that is
     * not saved anywhere; callers must persist or report it themselves.
     */
    fun getMedicationMeasurement(
            medicationId: Int,
            reportedFor: String,
            tierId: Int,
            time: String,
            dosageIndex: Int
    ): MedicationMeasurement {
        val db = MedicationsDatabase.getInstance()
        val dao = db.medications()
        // The earlier report is looked up by medication, time and reportedFor only; tierId plays
        // no part in finding it.
        val oldMeasurement = dao.getMedicationMeasurement(medicationId, time, reportedFor)
        // The configured dosage is only needed when nothing was reported yet
        val dosage = if (oldMeasurement == null) dao.getMedicationDosage(medicationId, reportedFor) else null
        val measurement = MedicationMeasurement()
                .apply {
                    this.medicationId = medicationId
                    this.reportedFor = reportedFor
                    this.tierId = tierId
                    this.time = time
                    // reportedAt is always the current time, even when an earlier report exists.
                    this.reportedAt = Utils.longDateFormatterServer.format(
                            Date()
                    )
                    // Each value falls back from the earlier report, to the configured dosage, to
                    // zero. With no earlier report and a dosage found, the amount comes from
                    // getDosageAmount(dosageIndex, tierId). With an earlier report whose
                    // dosageAmount is null, dosage was never loaded, so the amount becomes 0f.
                    dosageAmount =   oldMeasurement?.dosageAmount ?: dosage?.getDosageAmount(dosageIndex, tierId) ?: 0f
                    dosageUnitId = oldMeasurement?.dosageUnitId ?: dosage?.unitId ?: 0
                    // Keeps the earlier report's server id; it is null when there was no earlier
                    // report or it had none.
                    serverId = oldMeasurement?.serverId
                    // Status is stored as the enum ordinal, so a measurement with no earlier
                    // report starts at Undefined's ordinal.
                    status = oldMeasurement?.status ?: MedicationMeasurement.Status.Undefined.ordinal
                }
        return measurement
    }

}
