/*
 * Holds the permission lists, chosen once at class load from the device's API level. On Android 10
 * (API 29) and newer, background location and activity recognition are added.
 * PermissionsController.send reads LIST to decide which permissions to compare and report.
 */
package com.evvolor.app.util;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACTIVITY_RECOGNITION;

import android.Manifest;
import android.os.Build;

public class PermissionsUtils {
    public static String[] LIST;

    /**
     * On each API level, this list is LIST without READ_CALENDAR.
     */
    private static String[] mandatoryPermissions;

    // API >= 29
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LIST =              new String[]{ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_CALENDAR, ACTIVITY_RECOGNITION};
            mandatoryPermissions = new String[]{ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, ACTIVITY_RECOGNITION};
        } else {
            LIST =                   new String[]{ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR};
            mandatoryPermissions = new String[]{ACCESS_FINE_LOCATION};
        }
    }

}
