/*
 * Handles a broadcast by first running the parent receiver's handling, then reading a medications
 * data string and a status code from the intent and starting MedicationReportWorker with both.
 */
package com.evvolor.medication.broadcast;

import android.content.Context;
import android.content.Intent;

import com.evvolor.logger.Logger;
import com.evvolor.medication.worker.MedicationReportWorker;

public class MedicationStatusUpdateBroadcastReceiver extends NotificationHandlerBroadcastReceiver {
    public static String EXTRA_STATUS = "EXTRA_STATUS";
    private final String TAG = "MedicationStatusUpdateBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Logger.d(TAG, "onReceive()");
        String data = intent.getStringExtra("MEDICATIONS_DATA");
        // A missing status extra yields -1, which is passed on to the worker unchanged.
        int status = intent.getIntExtra(EXTRA_STATUS, -1);
        MedicationReportWorker.start(data, status);
    }
}
