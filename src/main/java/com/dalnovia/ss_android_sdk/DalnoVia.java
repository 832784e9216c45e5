/*
 * Holds two static helpers. toJSON parses a string into a JSONObject and returns null on a
 * JSONException, logging it only when debugMode is true. setAlreadyTaken sets IS_ALREADY_TAKEN in
 * a private preferences file whose name ends with the survey token.
 */
package com.dalnovia.ss_android_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class DalnoVia {
    private static boolean debugMode = false;

    public static JSONObject toJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            if (debugMode) {
                Log.e("SS_DEBUG_LOG", Log.getStackTraceString(e));
            }
            return null;
        }
    }

     static void setAlreadyTaken(Context context, String surveyToken) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.dalnovia.android-sdk.SsSurveySharedPref." + surveyToken, Context.MODE_PRIVATE).edit();
        edit.putBoolean("IS_ALREADY_TAKEN", true);
        edit.apply();
    }
}
