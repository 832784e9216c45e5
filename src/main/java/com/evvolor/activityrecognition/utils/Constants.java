/*
 * Turns a Play Services DetectedActivity type code into a lowercase name. Seven codes have their
 * own names. Every other value, including DetectedActivity.UNKNOWN and any code not listed in the
 * switch, returns "unknown".
 */
package com.evvolor.activityrecognition.utils;

import com.google.android.gms.location.DetectedActivity;

public class Constants {

    /**
     * The name of a recognised activity type, as written to the debug log.
     */
    public static String getActivityString(int detectedActivityType) {
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.RUNNING:
                return "running";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            default:
                return "unknown";
        }
    }
}
