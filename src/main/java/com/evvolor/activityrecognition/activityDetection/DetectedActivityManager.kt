/*
 * Records the latest detected activity and then hands it to ActivityManager for broadcasting.
 */
package com.evvolor.activityrecognition.activityDetection

import com.google.gson.Gson
import com.evvolor.activityrecognition.ActivityManager
import com.evvolor.core.Core

class DetectedActivityManager {
    companion object {
        @JvmStatic
        fun updateLatestDetectedActivity(detectedActivity: DetectedActivity) {
            val editor =
                Core.instance.sharedPreferences.edit()

            val previousActivityString = Gson().toJson(detectedActivity)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. The broadcast below may therefore run before the JSON is persisted.
            editor.putString("PreviousActivityObject", previousActivityString).apply()

            ActivityManager.getInstance().broadcastDetectedActivity(detectedActivity)
        }
    }
}
