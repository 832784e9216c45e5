/*
 * Wraps the fused location provider client and reports to a single listener. init must run first:
 * it stores the context and listener, builds a 10 s/5 s high-accuracy request and reports missing
 * permissions. request picks a mode: 0 starts continuous updates, while 1–3 read the last known
 * location. Modes 2 and 3 can then chain into updates, which stop again after their first batch.
 * When updates cannot start for lack of permission, a flag lets onLocationGranted retry them, and
 * any failed task is reported through onConnectionFailed with a status code.
 */
package com.evvolor.locationtracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evvolor.logger.Logger;

public class LocationTracker {
    /**
     * Set false by init and true only when startLocationUpdates returns early for lack of
     * permission; onLocationGranted reads it to decide whether to retry.
     */
    protected Boolean mRequestingLocationUpdates;
    protected LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private Context mContext;
    private LocationListener mLocationListener;
    /**
     * Last mode passed to request, read later by both asynchronous callbacks to decide whether to
     * stop updates or chain into them.
     */
    private int mRequest;
    /**
     * Receives batches from requestLocationUpdates and forwards each location with its own fix
     * time, unlike getLastLocation, which passes the current clock.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result == null) {
                Logger.d("LocationTracker", "onLocationResult: null");
            } else {
                for (Location location : result.getLocations()) {
                    Logger.d("LocationTracker", "onLocationResult: " + location);
                    mLocationListener.onLocationReceived(location, location.getTime());
                }
            }
            // In modes 2 and 3 updates serve only to obtain one fresh batch, so the shared
            // callback is removed after the first result; mode 0 keeps running.
            if (mRequest == 3 || mRequest == 2) {
                stopLocationUpdates();
            }
        }
    };

    /**
     * Must be called before request, onLocationGranted or stopLocationUpdates, which all use the
     * client and context set here; a missing permission is only reported, not enforced.
     */
    public void init(Context context, boolean backgroundTask, LocationListener locationListener) {
        mContext = context;
        mLocationListener = locationListener;
        mRequestingLocationUpdates = false;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest();

        boolean missingLocationPermission = false;

        //ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingLocationPermission = true;
        }

        int buildVersion = Build.VERSION.SDK_INT;
        Logger.d("LocationTracker", "access_fine_location: " + missingLocationPermission + ", inBackground: " + backgroundTask + ", Build.VERSION.SDK_INT: " + buildVersion);
        // Background permission is checked only when fine location is granted, the task runs in
        // the background and the device is on API 29 (Q) or later; e.g. a background task on API
        // 28 needs only fine location.
        if (!missingLocationPermission && backgroundTask && buildVersion >= Build.VERSION_CODES.Q) {

            //ACCESS_BACKGROUND_LOCATION
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missingLocationPermission = true;
            }
        }

        if (missingLocationPermission) {
            Logger.d("LocationTracker", "onMissingLocationPermission");
            mLocationListener.onMissingLocationPermission();
        }
    }

    /**
     * Values other than 0–3 do nothing, but they are still stored in mRequest and so affect later
     * callbacks.
     */
    public void request(int request, boolean backgroundTask) {
        mRequest = request;
        switch (request) {
            case 0:
                startLocationUpdates(backgroundTask);
                break;
            case 1:
            case 2:
            case 3:
                getLastLocation(backgroundTask);
                break;
        }
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(10000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(5000);
        // This request object is built once in init and reused by every startLocationUpdates call.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Rechecks permissions on each call, because the call may come long after init, e.g. from
     * onLocationGranted or a getLastLocation success.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void startLocationUpdates(boolean backgroundTask) {
        Logger.d("LocationTracker", "startLocationUpdates() in background: " + backgroundTask);
        boolean accessFineLocationPermissionAvailable = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        int buildVersion = Build.VERSION.SDK_INT;
        // Background permission counts as available when the task is foreground or the API level
        // is below Q; e.g. backgroundTask false gives true without any check.
        boolean accessBackgroundLocationPermissionAvailable = !backgroundTask || buildVersion < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!accessFineLocationPermissionAvailable || !accessBackgroundLocationPermissionAvailable) {
            Logger.d("LocationTracker", "missing - ACCESS_FINE_LOCATION: " + !accessFineLocationPermissionAvailable + ", ACCESS_BACKGROUND_LOCATION: " + !accessBackgroundLocationPermissionAvailable);
            // No listener callback here; the flag alone lets a later onLocationGranted start the
            // updates.
            mRequestingLocationUpdates = true;
            return;
        }

        Task<Void> requestLocationUpdatesTask = mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                null /* Looper */);
        // A failed registration is reported as onConnectionFailed; successful locations arrive
        // through mLocationCallback.
        handleFailure(requestLocationUpdatesTask);
    }

    /**
     * Removes the shared callback, so updates from any earlier start end; needs init first because
     * it uses the client.
     */
    public void stopLocationUpdates() {
        Logger.d("LocationTracker", "stopLocationUpdates");
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    @SuppressLint("MissingPermission")
    public void onLocationGranted(boolean inBackground) {
        Logger.d("LocationTracker", "onLocationGranted() in background: " + inBackground);
        // Restarts only if an earlier start was blocked by permissions, so a grant without a
        // pending start does nothing.
        if (mRequestingLocationUpdates)
            startLocationUpdates(inBackground);
    }


    /**
     * Returns silently, with no listener call, when neither fine nor coarse permission is held.
     * With coarse only, a chained start in mode 2 or 3 sets the pending flag instead of starting.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation(boolean backgroundTask) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Task<Location> task = mFusedLocationClient.getLastLocation();
        handleFailure(task);
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                boolean success = location != null;
                Logger.d("LocationTracker", "onSuccess() " + location);
                if (mLocationListener != null) {
                    if (success) {
                        // The timestamp passed is the current clock time, not the time stored in
                        // the cached fix.
                        mLocationListener.onLocationReceived(location, System.currentTimeMillis());
                    }

                    // Mode 1 never chains. Mode 2 chains only when no cached location exists, and
                    // mode 3 always chains to get a fresh fix after the cached one.
                    if (mRequest == 3 || (mRequest == 2 && !success)) {
                        startLocationUpdates(backgroundTask);
                    }
                }

            }
        });
    }

    /**
     * Shared failure path: a non-ApiException is reported with status -1, and nothing is reported
     * when no listener is set.
     */
    private <T> void handleFailure(Task<T> task) {
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                if (mLocationListener != null) {
                    int statusCode = -1;
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        statusCode = apiException.getStatusCode();
                    }
                    mLocationListener.onConnectionFailed(statusCode);
                }
            }
        });
    }

}
