package com.evvolor.app.util.managers;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evvolor.app.services.SimpleJobService;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the calendar sync going: SimpleJobService runs "CALENDAR_SCHEDULED" 12 hours after it is
 * queued, sends the calendar if it changed, and queues the next run.
 */
public class CalendarManager {
    private static final String WORK = "CALENDAR_SCHEDULED";

    /**
     * @param next true when the running sync queues the one after it; false keeps a queued sync as it is.
     */
    public static void schedule(boolean next) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data data = new Data.Builder()
                .putString(".action", WORK)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SimpleJobService.class)
                .setInitialDelay(12, TimeUnit.HOURS)
                .addTag(WORK)
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        WorkManager.getInstance().enqueueUniqueWork(WORK,
                next ? ExistingWorkPolicy.APPEND_OR_REPLACE : ExistingWorkPolicy.KEEP, request);
    }

    public static void stop() {
        WorkManager.getInstance().cancelAllWorkByTag(WORK);
    }
}
