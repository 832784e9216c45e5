/*
 * Handles a medication notification broadcast in two steps: the parent receiver first forwards the
 * notification, then the maintenance dosage worker starts for the medication named in the intent.
 */
package com.evvolor.medication.broadcast

import android.content.Context
import android.content.Intent

import com.evvolor.logger.Logger
import com.evvolor.medication.worker.MaintenanceDosageWorker

/**
 * Starts the maintenance dosage worker for the medication given in the received intent
 */
class DosageMaintenanceBroadcastReceiver : NotificationHandlerBroadcastReceiver() {

    companion object

    private val TAGG = "DosageMaintenanceBroadcastReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Logger.d(TAGG, "onReceive()")
        // A missing extra yields -1, and that value is still passed to the worker as is.
        val medicationId = intent.getIntExtra("EXTRA_MEDICATION_ID", -1)

        MaintenanceDosageWorker.start(medicationId)
    }

}
