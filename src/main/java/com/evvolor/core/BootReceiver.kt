/*
 * On each received broadcast, restarts the logged-in background components and reschedules local
 * notifications. It then compares the stored SDK_INT with the running Android API level.
 * Configuration restarts only for a logged-in user whose stored level is nonzero and different.
 * The new level is stored afterwards, so the check fires once per change.
 */
package com.evvolor.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evvolor.core.configuration.ConfigurationManager
import com.evvolor.logger.Logger
import com.evvolor.notifications.ClientSideNotificationsManager

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        RunningComponentsManager.start(context, false)
        ClientSideNotificationsManager.rescheduleExistingNotifications(context)

        val prefs = Core.getInstance().getSharedPreferences()
        val isLoggedIn = prefs.getBoolean("LoggedIn", false)
        val savedVersionCode = prefs.getInt("SDK_INT", 0)
        val versionCode = Build.VERSION.SDK_INT

        Logger.d(TAG, "loggedIn:$isLoggedIn, savedVersionCode:$savedVersionCode ,VersionCode:$versionCode")
        // Example: a stored 30 and a running 33 while logged in starts ConfigurationManager. A
        // stored 0 on first run skips this block and only records the level.
        if (isLoggedIn && savedVersionCode != 0 && savedVersionCode != versionCode) {
            // The Android SDK version changed since it was last recorded
            Logger.d(TAG, "onSDKUpdated")
            ConfigurationManager.start(context)
        }
        if (savedVersionCode == 0 || savedVersionCode != versionCode) {
            // Record current SDK version
            prefs.edit().putInt("SDK_INT", versionCode).apply()
        }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
