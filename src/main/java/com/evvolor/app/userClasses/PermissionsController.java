/*
 * Reports the app's runtime-permission states and its notification-enabled state to a server when
 * they change. On Android 10 and newer it also posts notifications asking for background location
 * and activity recognition. schedule() enqueues a periodic AsyncService job, run only with a
 * network connection, that carries the PERMISSION_CHANGE action. stop() cancels that job. send()
 * compares each permission in PermissionsUtils.LIST with the value saved in shared preferences
 * under the permission's own name. It stores the new values and enqueues one PermissionsRequest
 * with the changes. When the user is not logged in, send() cancels the periodic job instead.
 */
package com.evvolor.app.userClasses;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.api.request.PermissionsRequest;
import com.evvolor.app.permission.PermissionEverywhere;
import com.evvolor.app.services.AsyncService;
import com.evvolor.app.util.PermissionsUtils;
import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.dictionary.Dictionary;
import com.evvolor.core.utils.Time24HourFormatObserver;
import com.evvolor.logger.Logger;
import com.evvolor.notifications.NotificationChannelManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PermissionsController {
    /**
     * Used as the log tag and passed as the last argument to each PermissionEverywhere call.
     */
    private static String TAG = "PermissionsController";

    public static void schedule() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // set a request to AsyncService with action PERMISSION_CHANGE
        Data data = new Data.Builder()
                .putString(".action", "PERMISSION_CHANGE")
                .build();
        // Runs every 12 hours, and only while the network constraint is met.
        PeriodicWorkRequest periodRequest = new PeriodicWorkRequest.Builder(
                AsyncService.class, 12, TimeUnit.HOURS)
                .addTag("PERMISSION_CHANGE")
                .setConstraints(constraints)
                .setInputData(data)
                .build();
        // REPLACE means a later schedule() call swaps in a new request under the same unique name
        // rather than adding a second job.
        WorkManager.getInstance().enqueueUniquePeriodicWork("PERMISSION_CHANGE",
                ExistingPeriodicWorkPolicy.REPLACE, periodRequest);
    }

    public static void stop(Context context) {
        // The context argument is not used; cancellation matches the tag added in schedule().
        WorkManager.getInstance().cancelAllWorkByTag("PERMISSION_CHANGE");
    }

    /**
     * Send users permissions status if changed.
     * Send notification to get location permission on SDK >= 29
     * @param context - activity or application context
     * @param callback - response from server
     * @param isAppInForeground - whether the app is in the foreground
     * @return true if a permissions request was sent
     */
    public static boolean send(Context context, @NonNull GeneralCallback<JSONObject> callback, boolean isAppInForeground) {
        SharedPreferences sharedpreferences = Core.getInstance().getSharedPreferences();
        boolean loggedIn = sharedpreferences.getBoolean("LoggedIn", false);
        Logger.d(TAG, "send() loggedIn=" + loggedIn);
        if (loggedIn) {
            Time24HourFormatObserver.check();

            List<Pair<PermissionsRequest.Permissions, PermissionsRequest.PermissionsValue>> permissions = new ArrayList<>();
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The flag defaults to true, so the first run with no saved key reports every
            // permission; it is cleared below once that happens.
            boolean resend = sharedpreferences.getBoolean("ResendPermissions", true);
            // compare each permission with its saved value
            for (String permission : PermissionsUtils.LIST) {
                int newValue = ContextCompat.checkSelfPermission(context, permission);
                // Integer.MAX_VALUE never equals a checkSelfPermission result (GRANTED is 0,
                // DENIED is -1), so a permission with no saved value always counts as changed.
                int oldValue = sharedpreferences.getInt(permission, Integer.MAX_VALUE);
                // send when the value changed or a resend is pending
                if (newValue != oldValue || resend) {
                    permissions.add(Pair.create(PermissionsRequest.Permissions.Companion.parse(permission), PermissionsRequest.PermissionsValue.Companion.parse(newValue)));
                    // The new value is staged under the permission name; nothing is written until
                    // apply().
                    editor.putInt(permission, newValue);
                }
            }
            if (resend) {
                Logger.d("ResendPermissions", "Permissions were resent");
                editor.putBoolean("ResendPermissions", false);
            }
            PermissionsRequest.PermissionsValue newValue;
            // The notification state ignores the resend flag and is sent only when it differs from
            // its saved int, stored under the enum's getValue() key.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                newValue = PermissionsRequest.PermissionsValue.GRANTED;
            } else
                newValue = PermissionsRequest.PermissionsValue.DENIED;
            PermissionsRequest.Permissions notificationServicePermission = PermissionsRequest.Permissions.NOTIFICATIONS_SERVICE;
            int oldValue = sharedpreferences.getInt(notificationServicePermission.getValue(), Integer.MAX_VALUE);
            if (oldValue != newValue.getValue()) {
                permissions.add(Pair.create(notificationServicePermission, newValue));
                editor.putInt(notificationServicePermission.getValue(), newValue.getValue());
            }
            // When nothing changed, no request is sent and the staged edits are dropped without
            // apply().
            if (permissions.isEmpty()) {
                return false;
            }
            // Saved values are committed before the request is enqueued, so they stay stored even
            // if the request later fails.
            editor.apply();

            // send user's permission status
            ApiRequest permissionRequest = new PermissionsRequest(permissions);
            //noinspection unchecked
            permissionRequest.enqueue(new SaveCallback(new RenewTokenCallback<JSONObject>(callback, permissionRequest), permissionRequest));

            Logger.d(TAG, "SDK = " + Build.VERSION.SDK_INT);
            // Q is API level 29; the request above is sent on every API level, and only the
            // notification prompts depend on this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Returns true here too, because the permissions request has already been
                // enqueued.
                if (isAppInForeground) { // app is in foreground and can show background permissions request on user action
                    Logger.d(TAG, "app is in foreground so we do not request permissions by notification");
                    return true;
                }

                // SDK version >= 29 request to user to allow ACCESS_BACKGROUND_LOCATION and ACTIVITY_RECOGNITION
                boolean isAccessFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // Background location is prompted only when fine location is granted and
                // background location is denied.
                boolean isNotAccessBackgroundLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED;
                // if we have foreground location send background location permission request
                if (isAccessFineLocation && isNotAccessBackgroundLocation) {
                    Logger.d(TAG, "show ACCESS_BACKGROUND_LOCATION notification");
                    PermissionEverywhere.getPermission(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            151, Dictionary.get("Permissions_allow_location_title"),
                            Dictionary.get("Permission_allow_location"), R.drawable.app_icon_notification, "PERMISSIONS",
                            NotificationChannelManager.PERMISSIONS_CHANNEL_NAME(), TAG).enqueue();
                }
                // send activity recognition permission request
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED) {
                    // Activity recognition is prompted on its own check, so both notifications can
                    // be posted in one call.
                    Logger.d(TAG, "show ACTIVITY_RECOGNITION notification");
                    PermissionEverywhere.getPermission(context, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                            152, Dictionary.get("Permissions_allow_activity_title"),
                            Dictionary.get("Permission_allow_activity"), R.drawable.app_icon_notification, "PERMISSIONS",
                            NotificationChannelManager.PERMISSIONS_CHANNEL_NAME(), TAG).enqueue();
                }
            }
            // True means a request was enqueued, whether or not any notification was posted.
            return true;
        } else {
            // A logged-out user gets no report, and the periodic job is cancelled so it stops
            // running.
            stop(context);
            return false;
        }
    }
}
