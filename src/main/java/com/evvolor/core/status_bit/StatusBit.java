/*
 * Callers go through the singleton. send checks the "LoggedIn" preference and passes the status to
 * StatusBitWithLocation. sendStatus builds a StatusBitRequest with the user's id, token, status,
 * local time and optional coordinates, and enqueues it. The live bit is kept by WorkManager under
 * one unique work name, which start and stop share.
 */
package com.evvolor.core.status_bit;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Reports the app's state to the server by a numbered status (1 the live bit, 9 network back,
 * 10-12 app lifecycle, 13/14 activity recognition, 101 dormant watchdog), with the last location
 * when StatusBitWithLocation has one. The live bit is a periodic StatusBitWorker.
 */
public class StatusBit {
    private static final String LIVE_BIT_WORK = "StatusBitLiveBit";
    private static StatusBit sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static StatusBit getInstance() {
        if (sInstance == null) {
            sInstance = new StatusBit();
        }
        return sInstance;
    }

    public void send(int status, Context context) {
        send(status, context, null);
    }

    /**
     * Returns false, sending nothing, while the user is logged out; the callback then never runs.
     */
    public boolean send(int status, Context context, @Nullable GeneralCallback<JSONObject> callback) {
        // Defaults to false, so a missing flag counts as logged out.
        if (!Core.getInstance().getSharedPreferences().getBoolean("LoggedIn", false)) {
            Logger.d("StatusBit", "send() " + status + " skipped, logged out");
            return false;
        }
        StatusBitWithLocation.getInstance().send(context, status, callback);
        return true;
    }

    public void sendStatus(int status, @Nullable Location location, @Nullable GeneralCallback<JSONObject> callback) {
        Logger.d("StatusBit", "sendStatus() " + status + ", location: " + location);
        // A null callback is replaced by one that ignores both outcomes, so enqueue always gets a
        // callback.
        new StatusBitRequest(status, location).enqueue(callback != null ? callback : new GeneralCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void failure(String message) {
            }
        });
    }

    public void startLiveBit(Context context) {
        // Passed to each run as input data.
        Data data = new Data.Builder().putString(".action", "StatusBit").build();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // Runs every 15 minutes, WorkManager's shortest allowed period, and only while a network
        // is connected.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(StatusBitWorker.class, 15, TimeUnit.MINUTES)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
        // KEEP leaves an existing live bit in place, so calling this again neither resets its
        // period nor adds a second worker.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(LIVE_BIT_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public void stopLiveBit(Context context) {
        // Cancels by the same unique name, so it stops whatever startLiveBit enqueued.
        WorkManager.getInstance(context).cancelUniqueWork(LIVE_BIT_WORK);
    }

    private static class StatusBitRequest extends ApiRequest<JSONObject> {
        private final int status;
        @Nullable private final Location location;
        /**
         * Formatted when the request object is made, so the reported time stays the same however
         * many times getCall runs.
         */
        private final String userTime = Utils.longDateFormatterServer.format(new Date());

        StatusBitRequest(int status, @Nullable Location location) {
            this.status = status;
            this.location = location;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            UserEvvolor user = UserEvvolor.getInstance();
            JSONObject json = new JSONObject();
            // The id and token are read when the call is built, not when the request object was
            // made.
            json.put("identity_number", user.getId());
            json.put("access_token", user.getToken());
            json.put("status", status);
            json.put("user_time", userTime);
            // Without a location, the body has no latitude or longitude fields at all.
            if (location != null) {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
            }
            return ApiManager.getInstance().get(BaseApi.class).post("user/status-bit/store", createRequestBody(json));
        }
    }
}
