/*
 * Forwards a medication action from a notification to the medication report worker, passing the
 * serialized medication data and the chosen status.
 */
package com.evvolor.app.firebase.notifications.smartClient.receivers

import android.content.Context
import android.content.Intent

import com.evvolor.app.core.analytics.NotificationActionAnalyticsReceiver
import com.evvolor.logger.Logger
import com.evvolor.medication.worker.MedicationReportWorker

class MedicationStatusUpdateBroadcastReceiver : NotificationActionAnalyticsReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        Logger.d(TAG, "onReceive()")

        val dataString = intent.getStringExtra("MEDICATIONS_DATA")
        val status = intent.getIntExtra(EXTRA_STATUS, -1)

        // The data extra is required, because the non-null assertion throws if it is absent; a
        // missing status arrives as -1.
        MedicationReportWorker.start(dataString!!, status)
    }

    companion object {

        private const val TAG = "MedicationStatusUpdateBroadcastReceiver"
        val EXTRA_STATUS = "EXTRA_STATUS"
    }
}
