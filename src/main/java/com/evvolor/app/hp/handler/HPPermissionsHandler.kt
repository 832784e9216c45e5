/*
 * Holds home-activity checks that run against stored state. With fine location granted, it starts
 * the Pilgrim SDK when both its client id and key are in shared preferences, and it tells local
 * listeners through a broadcast. A preference flag decides whether the privacy policy and terms
 * screen is launched.
 */
package com.evvolor.app.hp.handler

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evvolor.activityrecognition.pilgrim.PilgrimSdkManager
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.Core
import com.evvolor.logger.Logger

object HPPermissionsHandler {

    fun HomePageActivity.checkLocationPermission() {
        // Checked against the application context from Core; without the grant only a log line is
        // written and no broadcast is sent.
        if (ContextCompat.checkSelfPermission(
                Core.instance.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            permissionsAccessLocationGranted(this)
        } else {
            Logger.d(TAG, "permissions Access Location NOT Granted")
        }
    }

    private fun permissionsAccessLocationGranted(activity: HomePageActivity) {
        Logger.d(activity.TAG, "permissionsAccessLocationGranted")

        Core.instance.sharedPreferences.let {
            val pilgrimClientId: String? = it.getString("pilgrim_client_id_key", null)
            val pilgrimSecretKey: String? = it.getString("pilgrim_client_secret_key", null)

            // The else branch yields null, so the elvis logs that Pilgrim could not start.
            if (pilgrimClientId != null && pilgrimSecretKey != null) {
                Logger.d(activity.TAG, "Start Pilgrim")
                PilgrimSdkManager.instance.start(activity)
            } else null
        } ?: Logger.d(activity.TAG, "Can't Start Pilgrim")

        // Sent after the Pilgrim attempt whether or not the SDK started.
        val localIntent = Intent("ACTION_LOCALE_GRANTED")
        // Broadcast that location access was granted
        LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent)
    }

    fun HomePageActivity.checkShouldDisplayPPandTOS() {
        if (evvolorPreferences.getBoolean(
                "pp_tos_should_display",
                false
            )
        ) {
            Logger.d(TAG, "PP_TOS_SHOULD_DISPLAY_KEY = true, showing")
            // Started on top of the home activity, which is not finished.
            startActivity(Intent(this, PPAndTosActivity::class.java))
        }
    }
}
