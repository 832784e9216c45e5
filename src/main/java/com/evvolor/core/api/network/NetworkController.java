/*
 * Schedules a network-change job with WorkManager and, when the device is online, starts catch-up
 * work: a status send for a logged-in user and a resend of saved requests. check() tracks each
 * started job in a shared list. Every job removes itself on completion, and the caller's
 * OnJobComplete fires once the list is empty.
 */
package com.evvolor.core.api.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.api.request.RequestsSaver;
import com.evvolor.core.status_bit.StatusBit;
import com.evvolor.core.utils.Time24HourFormatObserver;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkController {

    private static final String NETWORK_CHANGE_CODE_STR = "NETWORK_CHANGE";

    /**
     * The job is unique work under one name with REPLACE, so a new call replaces any pending job
     * instead of adding a second; the worker runs only once a network is connected.
     */
    public static void enqueue() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data data = new Data.Builder()
                .putString(".action", NETWORK_CHANGE_CODE_STR)
                .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(NetworkChangeWorker.class)
                .addTag(NETWORK_CHANGE_CODE_STR)
                .setConstraints(constraints)
                .setInputData(data)
                .build();

        WorkManager.getInstance()
                .enqueueUniqueWork(NETWORK_CHANGE_CODE_STR, ExistingWorkPolicy.REPLACE,
                        oneTimeWorkRequest);
    }

    public static void stop(Context context) {
        WorkManager.getInstance().cancelAllWorkByTag(NETWORK_CHANGE_CODE_STR);
    }

    /**
     * Returns true when at least one job started, meaning callback will fire later. False means it
     * never fires, for example when offline, or when logged out with no saved requests.
     */
    public static boolean check(final Context context, final OnJobComplete callback) {
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();
        boolean loggedIn = sharedPreferences.getBoolean("LoggedIn", false);
        boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
        Logger.d("NetworkController", "isNetworkAvailable: " + isNetworkAvailable + ", loggedIn:" + loggedIn);
        if (isNetworkAvailable) {

            // pending jobs; the callback fires once the last one has finished
            final ArrayList<Object> objects = new ArrayList<>();
            // Holding the lock while jobs are registered stops a job finishing on another thread
            // from finding the list empty and firing the callback before the second job is added.
            synchronized (objects) {

                if (loggedIn) {

                    GeneralCallback<JSONObject> entireAppCallback = new GeneralCallback<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            onJobFinished(objects, this, callback);
                        }

                        @Override
                        public void failure(String message) {
                            onJobFinished(objects, this, callback);
                        }
                    };
                    objects.add(entireAppCallback);
                    StatusBit.getInstance().send(9, context, entireAppCallback);
                    Time24HourFormatObserver.check();
                }

                if (RequestsSaver.hasPendingRequests(context)) {

                    AsyncTask<Void, Void, Void> requestsSaver = new RequestsSaverTask() {

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            onJobFinished(objects, this, callback);
                        }
                    };
                    objects.add(requestsSaver);
                    requestsSaver.execute();

                }
                return !objects.isEmpty();
            }
        } else{
            return false;
        }
    }

    /**
     * Removes by identity, so the list empties only after the last job. Example: with both jobs
     * started, the first finish leaves one entry, and the second empties it and calls onComplete.
     */
    private static void onJobFinished(ArrayList<Object> objects, Object object, OnJobComplete callback) {
        synchronized (objects) {
            objects.remove(object);
            if (objects.isEmpty()) {
                callback.onComplete();
            }
        }
    }

    public interface OnJobComplete {
        void onComplete();
    }

    /**
     * Resends saved requests on a background thread; the subclass in check() reports completion
     * from onPostExecute on the main thread.
     */
    public static class RequestsSaverTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            RequestsSaver.sendPendingRequests();
            return null;
        }
    }
}
