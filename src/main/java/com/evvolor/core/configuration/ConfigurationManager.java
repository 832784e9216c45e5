/*
 * Gathers device, locale and app details and sends them to the server as a
 * ConfigurationApiRequest. start first makes sure a Firebase messaging token is stored under
 * "apns_token", then enqueues a one-time ConfigurationWorker that WorkManager runs only while a
 * network is connected. send returns false and sends nothing when no user id is set. Otherwise it
 * enqueues the request with the caller's callback wrapped in RenewTokenCallback and then
 * SaveCallback, each given the request, and returns true.
 */
package com.evvolor.core.configuration;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationManager {

    public static boolean send(@Nullable String apnsToken, GeneralCallback<JSONObject> callback) {
        UserEvvolor userEvvolor = UserEvvolor.getInstance();
        // On false the callback is never called, because the method returns before anything is
        // enqueued.
        if(userEvvolor == null || TextUtils.isEmpty(userEvvolor.getId())){
            return false;
        }
        Core core = Core.getInstance();
        Context context = core.context;
        Log.d(ConfigurationManager.class.getSimpleName(), "token: " + apnsToken);

        String timeZone = TimeZone.getDefault().getID().toString();
        // localeType is always "en" whatever the device settings are, while locale is the device
        // language's display name.
        String localeType = Locale.ENGLISH.getLanguage();
        String deviceOSVersion = Build.VERSION.RELEASE.toString();
        String deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID).toString();
        String locale = Locale.getDefault().getDisplayLanguage().toString();
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pInfo.versionName.toString();
        String version = Utils.getCurrentTimeZoneOffset();
        String timeZoneOffset = Utils.getCurrentTimeZoneOffset();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String deviceName;
        try {
            deviceName = bluetoothAdapter.getName();
        } catch (Exception e) {
            e.printStackTrace();
            deviceName = "";
        }
        // The three build fields are joined with no separator, e.g. MODEL "M1", MANUFACTURER
        // "Maker" and PRODUCT "p1" give "M1Makerp1".
        String model = Build.MODEL + Build.MANUFACTURER + Build.PRODUCT;
        boolean stepCounterAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        // The 24-hour clock setting is also cached locally under "time_12_24" before the request
        // is built.
        core.getSharedPreferences().edit().putBoolean("time_12_24", is24HourFormat).apply();

        // 1 when a secured lock screen with enrolled fingerprints is available, otherwise 0
        JSONArray array = new JSONArray();
        // Any exception here, such as a null manager, leaves the array empty, and the check below
        // then stores 0.
        try {
            KeyguardManager km = context.getSystemService(KeyguardManager.class);
            FingerprintManager fpm = context.getSystemService(FingerprintManager.class);
            if (km.isKeyguardSecure() && fpm.isHardwareDetected() && fpm.hasEnrolledFingerprints()) {
                array.put(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(array.length() == 0){
            array.put(0);
        }

        int countLogin = 0;
        // The fingerprint flag is sent as the string "[1]" or "[0]". countLogin is always 0 and
        // the literal 1 is passed as given.
        ApiRequest<JSONObject> request = new ConfigurationApiRequest("Android", timeZone, localeType,
                deviceOSVersion, deviceId, locale, timeZoneOffset, countLogin, appVersion, apnsToken, version,
                deviceName, model, 1, stepCounterAvailable, is24HourFormat, array.toString());

        request.enqueue(new SaveCallback<>(new RenewTokenCallback<>(callback, request), request));
        return true;
    }

    public static void start(Context context) {
        // The work is enqueued only once a token is known. If the Firebase fetch fails, start
        // enqueues nothing.
        askApnsTokenIfNull(() -> {
            // WorkManager holds the job until a connection exists and keeps it across app
            // restarts.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            Data data = new Data.Builder()
                    .putString(".action", "Configuration")
                    .build();
            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(ConfigurationWorker.class)
                            .addTag("Configuration")
                            .setConstraints(constraints)
                            .setInputData(data)
                            .build();

            WorkManager.getInstance(context).enqueue(request);
        });
    }

    interface FirebaseTokenListener{
        void tokenReceived();
    }

    /**
     * Any stored value, even an empty string, skips the fetch and calls the listener at once on
     * the calling thread. Otherwise the listener runs later from the Firebase completion callback
     * on the main thread, after the new token is saved.
     */
    public static void askApnsTokenIfNull(FirebaseTokenListener firebaseTokenListener) {
        try {
            String apnsToken = Core.getInstance().getSharedPreferences().getString("apns_token", null);
            if (apnsToken == null) {
                Logger.d(ConfigurationManager.class.getSimpleName(), "apns_token null");

                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    // On failure nothing is stored and the listener is not called, so the next
                    // call tries the fetch again.
                    if (!task.isSuccessful()) {
                        Logger.d(ConfigurationManager.class.getSimpleName(), "apns_token fetch failed: " + task.getException());
                        return;
                    }
                    String token = task.getResult();
                    Logger.d(ConfigurationManager.class.getSimpleName(), "apns_token is: " + token);
                    Core.getInstance().getSharedPreferences().edit()
                            .putString("apns_token", token).apply();
                   firebaseTokenListener.tokenReceived();
                });
            } else {
                Logger.d(ConfigurationManager.class.getSimpleName(), "apns_token is not null");
                firebaseTokenListener.tokenReceived();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
