/*
 * Starts and stops Google Play services activity-recognition updates, which arrive as broadcasts
 * to DetectedActivitiesReceiver. Both calls build the same broadcast PendingIntent and pass the
 * returned Task to handleTask. handleTask reports success through onConnected and failure through
 * onConnectionFailed on the optional callback.
 */
package com.evvolor.activityrecognition.activityDetection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.tasks.Task;
import com.evvolor.activityrecognition.ActivityDetectedCallback;

public class ActivityRecognitionManager {

    private final Context mContext;
    private final ActivityDetectedCallback mActivityDetectedCallback;

    public ActivityRecognitionManager(Context context, ActivityDetectedCallback activityDetectedCallback) {
        //pass only application context in order to prevent leaks
        mContext = context.getApplicationContext();

        mActivityDetectedCallback = activityDetectedCallback;
    }

    public void removeActivityUpdates() {
        Task<Void> result = ActivityRecognition.getClient(mContext).removeActivityUpdates(getActivityDetectionPendingIntent());
        handleTask(result);
    }

    public void requestActivityUpdates() {
        // An interval of 0 ms asks for results as often as the service will provide them.
        Task<Void> result = ActivityRecognition.getClient(mContext).requestActivityUpdates(0, getActivityDetectionPendingIntent());
        handleTask(result);
    }

    /**
     * The callback may be null, and then outcomes show only in the printed stack trace. Failures
     * that are not an ApiException report -1 instead of a status code. Listeners added without an
     * executor run on the main thread.
     */
    private void handleTask(Task<Void> task) {
        task.addOnSuccessListener(aVoid -> {
            if (mActivityDetectedCallback != null) {
                mActivityDetectedCallback.onConnected();
            }
        });
        task.addOnFailureListener(e -> {
            e.printStackTrace();
            if (mActivityDetectedCallback != null) {
                int errorCode;
                if (e instanceof ApiException) {
                    errorCode = ((ApiException) e).getStatusCode();
                } else {
                    errorCode = -1;
                }
                mActivityDetectedCallback.onConnectionFailed(errorCode);
            }
        });
    }

    /**
     * Request code 0 with the same explicit intent gives an equal PendingIntent on every call, so
     * removeActivityUpdates matches the one that requestActivityUpdates registered. Android 12 and
     * later require a mutability flag, and MUTABLE lets the service add the result extras.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        Intent intent = new Intent(mContext, DetectedActivitiesReceiver.class);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags | PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntent.getBroadcast(mContext, 0, intent, flags);
    }
}
