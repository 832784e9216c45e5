/*
 * Handles the SESSION_EJECTION link event by forcing a logout, with a stored FORCE_LOGOUT flag so
 * that only the first event acts.
 */
package com.evvolor.app.settings

import com.evvolor.app.evvolorPreferences
import com.evvolor.core.SDKsLink
import com.evvolor.logger.Logger

class ForceLogoutSessionCallback(private val logoutManager: LogoutManager) :
    SDKsLink.SimpleSDKLinkCallback("SESSION_EJECTION") {
    override fun handle(info: Any?): Any? {
        // The flag is saved before forceLogout runs, so events that arrive while it stays true do
        // nothing; handle always returns null.
        if (!evvolorPreferences.getBoolean("FORCE_LOGOUT", false)) {
            Logger.d("FORCE_LOGOUT", "Force logout - handle SDKLink")
            evvolorPreferences.edit().putBoolean("FORCE_LOGOUT", true).apply()
            logoutManager.forceLogout()
        }
        return null
    }
}
