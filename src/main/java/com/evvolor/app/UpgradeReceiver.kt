/*
 * Runs when this receiver gets a broadcast, which the name ties to an app upgrade. It first sends
 * an app-updated analytics event with the previous and current versions, then calls
 * setNewVersions. What happens next depends on the stored login flag. A logged-in user may have
 * activity moved to tracked activity, and a forced login always follows. A user who is not logged
 * in gets a local notification whose text comes from the dictionary or from bundled fallbacks.
 */
package com.evvolor.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.models.applicationLifecycle.ApplicationUpdatedModel
import com.evvolor.analytics.segment.AppSegment
import com.evvolor.app.api.request.ConfigRequest
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.app.notification.model.DisplayLocalNotification
import com.evvolor.app.version.managers.VersionManager
import com.evvolor.auth.MappingServerManager
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.logger.Logger

class UpgradeReceiver : BroadcastReceiver() {
    private val versionManager = VersionManager.getInstance()

    override fun onReceive(context: Context, intent: Intent) {
        Logger.d("UpgradeReceiver", "in app")
        // Captured before reportSegment calls setNewVersions, so the branch below compares the
        // same previous build that the analytics report carries.
        val dbOldVersion = versionManager.getPreviousAppBuild()
        reportSegment()
        if (isLoggedIn()) {
            Logger.d(
                "****Upgrade***",
                "Old = $dbOldVersion, new = ${versionManager.getAppBuild()}"
            )
            if (dbOldVersion != versionManager.getAppBuild()) {
                // The transfer runs only when the previous build is 0 and differs from the current
                // build: a move from 0 to 57 transfers, while a move from 56 to 57 does nothing.
                if (dbOldVersion == 0) {
                    handleNewVersionCode()
                }
            }
            val configApi = ConfigRequest.Secure()
            // Runs for every logged-in user, whether or not the builds differ.
            MappingServerManager(configApi, configApi.defaultCallback).forceLogin()
        } else {
            Logger.d("****Upgrade***", "Not logged in")
            // Dictionary text takes priority over the bundled fallback string, and the app name
            // then fills the header placeholder.
            val header =
                (Dictionary.getOrNull("Android_update_header") ?: context.getString(R.string.Android_update_header_fallback))
                    .replacePlaceHolder(context.getString(R.string.app_name))
            val body =
                Dictionary.getOrNull("Android_update_body") ?: context.getString(R.string.Android_update_body_fallback)
            DisplayLocalNotification(
                context,
                header,
                body,
                R.drawable.app_icon_notification,
                "upgrade_login"
            ).enqueue()

        }
    }

    /**
     * The order matters: the report reads the previous versions before setNewVersions is called.
     */
    private fun reportSegment() {
        sendReportAppUpdated()
        versionManager.setNewVersions()
    }

    private fun handleNewVersionCode() {
        ActivityFeatures.transferActivityToTrackedActivity()
    }

    private fun isLoggedIn(): Boolean {
        // A missing LoggedIn key counts as logged out.
        return getEvvolorPreferences().getBoolean("LoggedIn", false)
    }

    private fun sendReportAppUpdated() {
        val appUpdatedModel = ApplicationUpdatedModel(
            versionManager.getPreviousAppVersion(),
            versionManager.getPreviousAppBuild().toString(),
            versionManager.getAppVersion(),
            versionManager.getAppBuild().toString()
        )
        AppSegment.getInstance().sendReport(appUpdatedModel, null)
    }
}
