/*
 * Shows the onboarding screen that requests READ_CALENDAR and checks it directly through
 * ContextCompat. When a request with code 0 returns any grant, it removes the preference entries
 * "last_display_calendar_permission" and "display_calendar_permission_count". Title and subtitle
 * are resolved at construction; the button and image are plain keys and resources.
 */
package com.evvolor.app.onboarding.permissions

import android.Manifest
import android.content.pm.PackageManager

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class CalendarPermissionFragment : OSPermissionsFragment() {
    private val TAG = "CalendarPermission"
    override val title: String = Dictionary.get("OB_calendar_permissions_title")

    override val subtitle: String = Dictionary.get("OB_calendar_permissions_subtitle")

    override val nextBtn: String
        get() = "OB_calendar_permissions_button"

    override val image: Int
        get() = R.drawable.ic_calendar_permssion

    override val permissionName: String
            get() = Manifest.permission.READ_CALENDAR

    override fun getScreenName(): String = "Calendar Permission"

    override fun isPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            Core.instance.context,
            permissionName
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only READ_CALENDAR is requested.
     */
    override fun getMissingPermissions(): Array<out String> {
        return arrayOf(permissionName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The base handling runs first; the preference reset below is extra work for request code
        // 0 only, and other codes are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            0 -> {
                // For example, results [GRANTED] clear the entries, while an empty results array
                // clears nothing because any returns false.
                if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    // Both keys are removed in one edit and written asynchronously by apply.
                    Core.instance.sharedPreferences.edit().remove("last_display_calendar_permission").remove("display_calendar_permission_count").apply()
                    Logger.d(TAG, "reset display settings")
                }
            }
        }
    }

    override fun notNowMessage(): String {
        return Dictionary.get("Permission_calendar_not_now_dialogue")
    }
}
