/*
 * Background job that marks a medication's latest dosage as a maintenance dosage, both in the
 * local database and on the server. start enqueues a one-time WorkManager request carrying the
 * medication id. doWork reads that id, loads the last dosage, stamps it with the current time,
 * sets the flag, saves it and sends it.
 */
package com.evvolor.medication.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.medication.api.MedicationRequest.MedicationProfileStore
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationDosage

import java.util.Date

class MaintenanceDosageWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        Logger.d("MedicationReportWorker", "doWork()")

        val medicationsDao = MedicationsDatabase.getInstance().medications()

        // A missing id reads as 0. If no dosage is found for it, nothing changes and the job still
        // reports success.
        val medicationId = inputData.getInt(MEDICATION_ID, 0)
        val medicationDosages: MedicationDosage? = medicationsDao.getLastMedicationDosage(medicationId)

        medicationDosages?.let { dosage ->
            val now = Utils.dateFormatterServer.format(Date())
            dosage.updatedAtLocal = now
            dosage.isMaintenanceDosage = 1
            medicationsDao.insertDosage(arrayListOf(dosage))

            val request = MedicationProfileStore(arrayListOf(dosage))
            // The upload is only enqueued, so the worker returns success without waiting for it.
            // The local row is already saved whatever the server answers.
            request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))

            Logger.d("MedicationReportWorker", "isMaintenanceDosage updated to true")
        }

        Logger.d("MedicationReportWorker", "finishWork()")
        return Result.success()
    }
    companion object {
        private const val MEDICATION_ID = "medication_id"

        fun start(medicationId: Int) {
            val data = Data.Builder()
                .putInt(MEDICATION_ID, medicationId)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<MaintenanceDosageWorker>()
                .setInputData(data)
                .build()

            WorkManager.getInstance().enqueue(workRequest)
        }
    }
}
