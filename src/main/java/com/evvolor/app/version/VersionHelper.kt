/*
 * Decides whether to show the update popup, keeping one popup at a time in the manager's shared
 * forceUpdatePopup field; Force always shows, Notify only until postponed.
 */
package com.evvolor.app.version

import android.content.Context

import com.evvolor.app.util.PersistentDataManager
import com.evvolor.app.version.managers.VersionManager
import com.evvolor.app.version.model.VersionStatus
import com.evvolor.logger.Logger

fun checkVersions(context: Context, packageName: String) {
    val status = VersionManager.getInstance().getCurrentVersionStatus()
    when (status) {
        VersionStatus.Force, VersionStatus.Notify -> {
            if (VersionManager.getInstance().forceUpdatePopup?.isShowing != true){
                VersionManager.getInstance().forceUpdatePopup = VersionUpdatePopup(context, status, packageName)
                val key = "FORCE_UPDATE_SHOWED_" + VersionManager.getInstance().getAppVersionReduced()
                // This key must match the one the popup's later handler writes, or a postponed
                // Notify prompt would keep reappearing.
                if (status == VersionStatus.Force || !PersistentDataManager.getInstance().getBoolean(key, false)) {
                    VersionManager.getInstance().forceUpdatePopup?.show()
                }
            }
        }
        VersionStatus.Valid -> {
            Logger.d("FORCE_UPDATE", "Force update: version is valid")
        }
    }
}
