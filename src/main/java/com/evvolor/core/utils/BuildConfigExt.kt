/*
 * Reads the app's display label and version name at runtime through the context held by the Core
 * singleton.
 */
package com.evvolor.core.utils

import android.content.pm.PackageManager

import com.evvolor.core.Core

object BuildConfigExt {
    @JvmStatic
    fun APP_NAME(): String {
        val applicationInfo = Core.getInstance().context.applicationInfo
        val stringId = applicationInfo.labelRes
        val appName: String
        // A labelRes of zero or below means there is no string resource, so the raw
        // nonLocalizedLabel is used; otherwise the resource is resolved for the current locale.
        appName = if (stringId <= 0) {
            applicationInfo.nonLocalizedLabel.toString()
        } else {
            Core.getInstance().context.getString(stringId)
        }
        return appName
    }

    @JvmStatic
    fun APP_VERSION(): String {
        // Returns an empty string when the package lookup throws NameNotFoundException.
        return try {
            Core.getInstance().context.packageManager.getPackageInfo(Core.getInstance().context.packageName, 1).versionName!!
        } catch (ex: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
