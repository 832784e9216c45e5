/*
 * Background job that applies a status chosen from a notification to medication reports and sends
 * them on. start enqueues a one-time request holding a JSON array of MedicationMeasurement and a
 * status id. doWork matches each entry to its stored measurement and sets the status on those not
 * yet reported. It then sends them through MedicationReportManager, reports goals once that call
 * completes, and updates the streak.
 */
package com.evvolor.medication.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.evvolor.logger.Logger
import com.evvolor.medication.MedicationReportGoalsManager
import com.evvolor.medication.MedicationReportManager
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationMeasurement.Status
import com.evvolor.medication.models.gamification.GamificationManager

class MedicationReportWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        Logger.d("MedicationReportWorker", "doWork()")

        val med = inputData.getString(MEDICATIONS_DATA)
        val statusId = inputData.getInt(INPUT_STATUS_ID, 0)

        val medicationsDataList = Gson().fromJson("$med", Array<MedicationMeasurement>::class.java)
        val reportList: MutableList<MedicationMeasurement> = arrayListOf()

        // Each entry is looked up by medication id, reportedFor, tierId, time and schedule type,
        // with a missing schedule type treated as 0.
        medicationsDataList.forEach { reportLocal ->
            val reportDb = MedicationReportManager.getMedicationMeasurement(
                reportLocal.medicationId,
                reportLocal.reportedFor,
                reportLocal.tierId,
                reportLocal.time,
                reportLocal.defaultScheduleType ?: 0
            )

            if (statusId == Status.Taken.ordinal) {
                // This runs before the status check, so a measurement that was already reported
                // also gets takenAt set in memory, though it isn't added to the list.
                reportDb.takenAt = reportDb.reportedAt
            }

            // Only measurements not yet reported get the new status
            if (reportDb.status == Status.Undefined.ordinal || reportDb.status == Status.Removed.ordinal) {
                reportDb.status = statusId
                reportList.add(reportDb)
            }
        }

        if (reportList.isNotEmpty()) {
            Logger.d("MedicationReportWorker", "report medication from notification")
            MedicationReportManager.reportMedication(reportList, "MedicationReportWorker", 2) {
                // Runs as the completion block of reportMedication and receives a copy of the
                // list.
                MedicationReportGoalsManager.reportMedGoals(reportList.toList())
            }
            // Called right after reportMedication returns, not from its completion block.
            GamificationManager.addNotificationReportsToStreak(reportList)
        }

        Logger.d("MedicationReportWorker", "finishWork()")

        return Result.success()
    }

    companion object {
        private const val INPUT_STATUS_ID = "status_id"
        private const val MEDICATIONS_DATA = "MEDICATIONS_DATA"


        @JvmStatic
        fun start(medicationsData: String, statusId: Int) {
            val data = Data.Builder()
                .putString(MEDICATIONS_DATA, medicationsData)
                .putInt(INPUT_STATUS_ID, statusId)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<MedicationReportWorker>()
                .setInputData(data)
                .build()

            WorkManager.getInstance().enqueue(workRequest)
        }
    }
}
