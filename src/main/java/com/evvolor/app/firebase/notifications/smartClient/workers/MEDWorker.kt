/*
 * Checks a batch of medication reminders against the local medication database and reports whether
 * a reminder should be shown. The reminders arrive as a JSON array string, and Gson parses that
 * string into MedicationMeasurement objects. For each one, the stored measurement status and the
 * schedule's times set a reason code. The resulting display flag and reason are returned together
 * with the unchanged input string.
 */
package com.evvolor.app.firebase.notifications.smartClient.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.gson.Gson
import com.evvolor.logger.Logger
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import org.json.JSONArray

class MEDWorker(context: Context, workerParams: WorkerParameters) :CoroutineWorker(context, workerParams){
    companion object {
        fun inputData(json: JSONArray?): Data.Builder {
            // A null array is stored as the text "null", which Gson parses to null, so the loop is
            // skipped and the result is reason 0.
            return Data.Builder().putString("MEDICATIONS_DATA", json.toString())
        }
    }

    override suspend fun doWork(): ListenableWorker.Result {
        Logger.d("MEDWorker", "doWork()")
        val medications = inputData.getString("MEDICATIONS_DATA")
        var medicationsMeasurements = Gson().fromJson(medications, Array<MedicationMeasurement>::class.java)
        // check whether the med time is inside the schedule and has not been reported; the last med decides
        var reason = 0
        val dbApi = MedicationsDatabase.getInstance().medications()
        medicationsMeasurements?.forEach{ med ->
            val measurement = dbApi.getMedicationMeasurement(med.medicationId, med.time, med.reportedFor)
            // A missing record, or a Removed or Undefined status, counts as not reported yet; any
            // other status means it was already reported.
            if (measurement==null || measurement?.status == MedicationMeasurement.Status.Removed.ordinal || measurement?.status == MedicationMeasurement.Status.Undefined.ordinal) {
                //check if the time is inside schedule
                var schedule = dbApi.getMedicationSchedule(med.medicationId, med.reportedFor)
                var isValidTime = false
                // A missing schedule or null times list leaves isValidTime false, which gives
                // reason 9.
                if (schedule!=null && schedule.times!=null) {
                    isValidTime = schedule.times!!.contains(med.time)
                }
                if (!isValidTime) {
                    reason = 9
                } else {
                    reason = 0
                }
            } else {
                // already reported
                reason = 8
            }
        }
        // If there are two meds, where the first is already reported (8) and the second is
        // unreported and scheduled (0), the final result is true.
        val isMED = reason==0
        Logger.d(
            "MEDWorker",
            "displayMessage MED: $isMED , reason: $reason"
        )

        Logger.d(
            "MEDWorker",
            "finishWork()"
        )
        // The input string is echoed back so later work can read the same medication list.
        return ListenableWorker.Result.success(workDataOf("display.med" to isMED,
            "reason.med" to reason,
            "MEDICATIONS_DATA" to medications))
    }

}
