/*
 * Chooses the full permission list and its mandatory subset by API level when the class loads. It
 * reports which mandatory permissions the app still lacks for a context. On API 29 and above,
 * background location and activity recognition are added to both arrays.
 */
package com.evvolor.app.onboarding.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.evvolor.core.utils.Utils;

public class PermissionsUtils {
    public static String[] LIST;
    private static String[] mandatoryPermissions;


    static {
        // Background location and activity recognition are runtime permissions only from Android
        // 10 (Q), so older devices get fine location, plus calendar in the full list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LIST = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };

            mandatoryPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACTIVITY_RECOGNITION
            };
        } else {
            LIST = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_CALENDAR
            };

            mandatoryPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
    }

    public static String[] getMandatoryPermissionsToGrant(Context context) {
        // Cloning keeps the static array unchanged while granted entries are set to null.
        // Utils.clean receives the copy with a null in place of each granted permission.
        String[] permissions = mandatoryPermissions.clone();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                permissions[i] = null;
            }
        }

        return Utils.clean(permissions);
    }
}
