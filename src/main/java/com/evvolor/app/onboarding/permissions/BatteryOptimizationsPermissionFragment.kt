/*
 * Shows the onboarding screen that asks to exempt the app from battery optimizations. This is a
 * settings request, not a runtime permission, so allow launches a system intent aimed at this
 * package. The grant state is read through Utils.isIgnoringBatteryOptimizations. If the intent
 * cannot be started, the general Settings screen opens instead.
 */
package com.evvolor.app.onboarding.permissions

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.compose.runtime.internal.StabilityInferred

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.BuildConfigExt
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class BatteryOptimizationsPermissionFragment : PermissionFragment() {
    private val TAG = "BatteryOptimizationsPermission"
    /**
     * Title and subtitle are resolved through Dictionary at construction, unlike nextBtn and
     * deniedTitle, which stay keys.
     */
    override val title: String = Dictionary.get("OB_battery_permissions_title")

    override val subtitle: String = Dictionary.get("OB_battery_permissions_subtitle")

    private val deniedTitle = "OB_battery_permissions_explanation"
    override val nextBtn = "OB_battery_permissions_button"

    override val image = R.drawable.battery_optimization_permission
    /**
     * Holds a settings action string rather than a manifest permission name.
     */
    override val permissionName = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS

    override fun getAppScreenName(): String = "Battery Permission"

    override fun allow() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                // The data URI names this app's package, so the system dialog targets this app
                // only.
                data = Uri.parse("package:${requireContext().packageName}")
            }
            startActivityForResult(intent, 0)
        } catch (e: Exception) {
            Logger.e(TAG, "failed to open: ${Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS}", e)
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    override fun isPermissionGranted(): Boolean {
        return Utils.isIgnoringBatteryOptimizations(Core.instance.context)
    }

    override fun nextSelected(index: Int) {
        // The index is replaced with 0 when no subdomain is selected (DomainOptions.None) and 1
        // otherwise.
        super.nextSelected(if (DomainOptions.selectedSubdomain == DomainOptions.None) 0 else 1)
    }

    override fun notNowMessage(): String {
        // The "[app_name]" placeholder in the dictionary text is replaced with the build's app
        // name.
        return Dictionary.get("Permission_battery_optimization_not_now_dialogue") .replace("[app_name]", BuildConfigExt.APP_NAME())
    }

    companion object {

    }
}
