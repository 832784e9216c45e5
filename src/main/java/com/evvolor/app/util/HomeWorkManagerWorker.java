/*
 * Queues a single AsyncService run that needs a network connection. Its input data holds the
 * action string under the ".action" key, which tells the service which task to perform.
 */
package com.evvolor.app.util;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evvolor.app.services.AsyncService;

public class HomeWorkManagerWorker {
    //send acknowledgement when app received home/work location

    public static void sendAcknowledgement(){
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        //call AsyncService with action "acknowledgement_received_home_work_locations"
        Data data = new Data.Builder()
                .putString(".action", "acknowledgement_received_home_work_locations")
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AsyncService.class)
                .addTag("acknowledgement_received_home_work_locations")
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        // The work is unique by name with REPLACE, so calling this again before the earlier
        // request has run replaces the pending one instead of adding a second.
        WorkManager.getInstance().enqueueUniqueWork("acknowledgement_received_home_work_locations",
                ExistingWorkPolicy.REPLACE, request);
    }
}
