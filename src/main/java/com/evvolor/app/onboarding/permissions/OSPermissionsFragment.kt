/*
 * Base for onboarding steps backed by Android runtime permissions. allow() requests
 * getMissingPermissions() with REQUEST_CODE. onRequestPermissionsResult saves the outcome and
 * calls done(true) if anything was granted. If every permission was denied and no rationale would
 * be shown, it turns the confirm button into a link to the app details page. onViewCreated makes
 * the same switch up front when Util reports that the request should not be shown. saveResult,
 * also called by subclasses, enqueues a PermissionsRequest only for logged-in users.
 */
package com.evvolor.app.onboarding.permissions

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.core.app.ActivityCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.api.request.PermissionsRequest
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.app.permission.Util
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import org.json.JSONObject

abstract class OSPermissionsFragment(layout: Int = R.layout.permission_fragment) : PermissionFragment(layout) {

    /**
     * Hook run after showGoToSettings replaces the confirm button following a denial with no
     * rationale; empty here.
     */
    open fun onAllowButtonChanged() {
    }

    /**
     * Recomputed on each onViewCreated; subclasses can read it but not set it.
     */
    var shouldShowRequest = false
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so showGoToSettings can overwrite the confirm label and
        // listener that PermissionFragment just set.
        shouldShowRequest = Util.shouldShowRequestPermission(requireContext(), getMissingPermissions())
        Logger.d(screenName, "shouldShowRequest: $shouldShowRequest")
        if (!shouldShowRequest) {
            showGoToSettings()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result is saved before branching, so denials are reported as well when logged in.
        saveResult(permissions, grantResults)
        val bundle: Bundle = Bundle().apply {
            putStringArray("permissions_array", permissions)
            putIntArray("grant_result", grantResults)
            putInt("request_code", requestCode)
        }
        Logger.d("OSPermissionsFragment", "onRequestPermissionsResult: $bundle")
        when (requestCode) {
            REQUEST_CODE -> {
                // A single grant is enough: with one permission granted and one denied, done(true)
                // is still called.
                val permitted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
                when {
                    permitted ->  {
                        Logger.d(screenName, "onPermissions granted")
                        done(true)
                    }
                    else -> {
                        // Records the denial for Util even when not logged in, because saveResult
                        // does this only for logged-in users.
                        Util.saveShowRequestPermission(requireActivity(), permissions, grantResults)
                        // If no denied permission would show a rationale, the system dialog will
                        // typically not appear again, so the settings page is the remaining route.
                        val showRationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), it) }
                        if (!showRationale) {
                            showGoToSettings()
                            onAllowButtonChanged()
                        }
                        Logger.d(screenName, "onPermissions denied")
                    }
                }
            }

        }
    }

    abstract fun getMissingPermissions(): Array<out String>

    override fun allow() {
        // Uses the fragment's requestPermissions, so results return to this fragment's
        // onRequestPermissionsResult with REQUEST_CODE.
        requestPermissions(getMissingPermissions(), REQUEST_CODE)
    }

    protected fun saveResult(permissions: Array<String>, grantResults: IntArray) {
        // Nothing is recorded or sent unless the LoggedIn preference is true.
        val loggedIn = getEvvolorPreferences().getBoolean("LoggedIn", false)
        if (loggedIn) {
            if (activity != null) {
                Util.saveShowRequestPermission(activity, permissions, grantResults)
            }
            // Entries that PermissionsRequest cannot parse are dropped. grantResults must be at
            // least as long as permissions, because it is indexed by the same i.
            val permissionsList = permissions.indices.map { i ->
                val permission = permissions[i]
                val permissionName = PermissionsRequest.Permissions.parse(permission)
                val permissionValue = PermissionsRequest.PermissionsValue.parse(grantResults[i])
                if (permissionName != null && permissionValue != null)
                    Pair.create(permissionName, permissionValue)
                else
                    null
            }.filterNotNull()
            // The request is enqueued even when every entry was dropped, carrying an empty list.
            val permissionsRequest: ApiRequest<JSONObject> = PermissionsRequest(listOf(*permissionsList.toTypedArray()))
            permissionsRequest.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), permissionsRequest), permissionsRequest))
        }
    }

    protected fun showGoToSettings() {
        // Replaces both the label and the listener set by PermissionFragment, so the confirm
        // button now opens app details instead of calling allow(). The analytics event still
        // reports "Allow".
        val button = requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)
        button.setTextKey("Go_to_settings_button")
        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).setOnClickListener {
            Segment.reportButton("Allow")
            startActivity(Utils.getInstalledAppDetailsActivityIntent(requireContext()))
        }
    }

    protected fun showMaybeLater() {
        // Shows the optional button as Later. Its listener calls only nextSelected and skips done,
        // so nothing is written to PermissionViewModel.
        val button = requireView().findViewById<DictionaryButton>(EvvolorId.optionalBtn)
        AppUtils.show(button)
        button.setTextKey("Later_button")
        button.setOnClickListener { nextSelected() }
    }

    companion object {
        /**
         * The only request code handled; results with other codes are still saved but otherwise
         * ignored.
         */
        private const val REQUEST_CODE = 0
    }

}
