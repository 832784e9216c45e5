/*
 * Holds process-wide version state in a lazily created singleton. It compares the running app
 * version with required and notice versions parsed as JSON from remote config, and it keeps the
 * update popup currently on screen. It also reports this build's version name and writes it to
 * preferences, where it can later be read back as the previous version.
 */
package com.evvolor.app.version.managers

import android.util.Log

import com.abbott.adc.freestyle.mfs.us.BuildConfig
import com.google.gson.Gson
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.features.VersionFeature
import com.evvolor.app.firebase.manager.RemoteConfigManager
import com.evvolor.app.version.VersionUpdatePopup
import com.evvolor.app.version.model.VersionOS
import com.evvolor.app.version.model.VersionStatus

class VersionManager private constructor() {

    companion object {
        @Volatile
        private var instance: VersionManager? = null

        fun getInstance(): VersionManager {
            // Double-checked locking: the volatile field lets most calls skip the lock, and the
            // second check stops two threads from both creating an instance.
            return instance ?: synchronized(this) {
                instance ?: VersionManager().also { instance = it }
            }
        }
    }

    var forceUpdatePopup: VersionUpdatePopup? = null

    fun getCurrentVersionStatus(): VersionStatus {
        if (!VersionFeature.isFeatureLocalAvailable())
            return VersionStatus.Valid
        val forceUpdateStr = RemoteConfigManager.getInstance().getValue("force_update")
        Log.i("force_update", "forceUpdateStr: $forceUpdateStr")
        val mVersionsOS = Gson().fromJson(forceUpdateStr, VersionOS::class.java)
        // A null parse result falls through to Valid.
        mVersionsOS?.let { versionOS ->
            val requiredVersion = versionOS.version?.required ?: ""
            val noticeVersion = versionOS.version?.notice ?: ""
            val currentVersion = getAppVersionReduced()
            // Required is checked first, so a version below both thresholds gives Force. For
            // example, with required 1.3 and notice 1.5, version 1.2 gives Force and 1.4 gives
            // Notify.
            return when {
                isVersionLower(currentVersion, requiredVersion) -> VersionStatus.Force
                isVersionLower(currentVersion, noticeVersion) -> VersionStatus.Notify
                else -> VersionStatus.Valid
            }
        }
        return VersionStatus.Valid
    }

    // Compares dot-separated versions part by part; missing or non-numeric parts count as 0
    private fun isVersionLower(currentVersion: String, targetVersion: String): Boolean {
        val currentVersionArray = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val targetVersionArray = targetVersion.split(".").map { it.toIntOrNull() ?: 0 }
        val maxLength = maxOf(currentVersionArray.size, targetVersionArray.size)
        // Equal strings return early; otherwise parts are compared left to right. For example, 1.2
        // against 1.10 compares 2 < 10 and returns true, while 1.2 against 1.2.0 pads the missing
        // part to 0 and returns false.
        if (currentVersion == targetVersion) {
            return false
        }
        for (i in 0 until maxLength) {
            val currentPart = currentVersionArray.getOrElse(i) { 0 }
            val targetPart = targetVersionArray.getOrElse(i) { 0 }
            if (currentPart < targetPart) {
                return true
            } else if (currentPart > targetPart) {
                return false
            }
        }
        return false
    }

    fun getAppVersionReduced(): String {
        // Only -stg is anchored to the end; -dev and -debugDev are removed wherever they occur.
        // For example, 2.3.1-stg and 2.3.1-dev both reduce to 2.3.1.
        val regex = Regex("-dev|-debugDev|-stg$")
        return getAppVersion().replace(regex, "")
    }

    fun getAppVersion(): String {
        return BuildConfig.VERSION_NAME
    }

    fun getAppBuild(): Int {
        return 10143
    }


    fun getPreviousAppVersion(): String {
        return getEvvolorPreferences().getString("VERSION_NAME", "") ?: ""
    }

    fun getPreviousAppBuild(): Int {
        return getEvvolorPreferences().getInt("VERSION_CODE", 0)
    }

    fun setNewVersions() {
        val editor = getEvvolorPreferences().edit()
        editor.putString("VERSION_NAME", BuildConfig.VERSION_NAME).apply()
        editor.putInt("VERSION_CODE", 10143).apply()
    }
}
