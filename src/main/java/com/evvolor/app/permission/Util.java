package com.evvolor.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Util {

    /**
     * Util method to check the status of the permission.
     *
     * @param context     The context.
     * @param permissions The string array of permissions.
     * @return True if the permission is granted.
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // All permissions must be granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }


    /**
     * grantResults must be index-aligned with permissions and at least as long. Results go to two
     * stores: the default preferences get a false flag, and the app preferences get the raw result
     * code.
     */
    public static void saveShowRequestPermission(Activity activity, String[] permissions, int[] grantResults) {
        // Save the value
        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        for (int i = 0; i < permissions.length; i++) {
            String type = permissions[i];
            // A denial with no rationale allowed is treated as "do not ask again". This method
            // never sets the flag back to true.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, type)) {
                // User has been denied the permission and has check the do not show again, so we can not show the request dialog
                preferencesEditor.putBoolean(type, false);
            }
        }
        preferencesEditor.apply();
        {
            // Throws ClassCastException if the application does not implement IPreferences.
            IPreferences preferences = ((IPreferences) activity.getApplicationContext());
            SharedPreferences sharedPreferences = preferences.getSharedPreferences();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; i < permissions.length; i++) {
                editor.putInt(permissions[i], grantResults[i]);
            }
            editor.apply();
        }

    }


    /**
     * Returns true if any permission has no stored false flag, because a missing key defaults to
     * true. An empty array returns false.
     */
    public static boolean shouldShowRequestPermission(Context context, String[] permissions) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        for (String permission : permissions) {
            boolean showRequestPermission = defaultSharedPreferences.getBoolean(permission, true);
            if (showRequestPermission)
                return true;
        }
        return false;
    }

}
