package com.evvolor.core.status_bit;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.utils.IntentConverter;
import com.evvolor.logger.Logger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Sends one status and blocks its background thread until the callback reports. Returns success,
 * or retry on failure.
 */
public class StatusBitWorker extends Worker {

    /**
     * Stays success unless jobRetry changes it; read only after the latch opens.
     */
    private ListenableWorker.Result result;
    private final CountDownLatch countDownLatch;

    public StatusBitWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        result = Result.success();
        countDownLatch = new CountDownLatch(1);
    }

    @NonNull
    @Override
    public Result doWork() {
        final String action = getInputData().getString(".action");
        Logger.v("JobService", "action: " + action);

        GeneralCallback<JSONObject> callback = new GeneralCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                jobFinished(action);
            }

            @Override
            public void failure(String info) {
                jobRetry(action);
            }
        };

        // With the user logged out, the live bit is stopped and the work ends as success without
        // sending.
        boolean loggedIn = Core.getInstance().getSharedPreferences().getBoolean("LoggedIn", false);
        if( ! loggedIn ) {
            Logger.d("JobService", "stopLiveBit because user logged out");
            StatusBit.getInstance().stopLiveBit(getApplicationContext());
            return jobFinished(action);

        }

        notifyWakeUp();

        boolean isSend = StatusBit.getInstance().send(1, getApplicationContext(), callback);
        // If nothing was sent no callback will come, so return now instead of waiting on the latch
        // forever.
        if( ! isSend ) {
            return jobFinished(action);
        }

        // block until the status callback reports success or failure
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // On interrupt the current result is returned: success, unless retry was already set.
            e.printStackTrace();
        }

        return result;
    }

    private void notifyWakeUp() {
        Intent intent = IntentConverter.convertImplicitBroadcastIntentToExplicitIntent(new Intent()
                .setAction("com.evvolor.activityrecognition.DORMANT")
                .addCategory(getApplicationContext().getPackageName()), getApplicationContext());
        // Broadcast only when the implicit intent could be made explicit.
        if( intent != null ) {
            getApplicationContext().sendBroadcast(intent);
        }
    }

    private void jobRetry( String action ) {
        Logger.d("JobService","jobRetry:" + action);
        // Set before countDown so doWork sees retry once await returns.
        result = Result.retry();
        countDownLatch.countDown();
    }

    private ListenableWorker.Result jobFinished( String action ) {
        Logger.d("JobService","jobFinished:" + action);
        // Further calls on an already open latch do nothing.
        countDownLatch.countDown();
        return result;
    }
}
