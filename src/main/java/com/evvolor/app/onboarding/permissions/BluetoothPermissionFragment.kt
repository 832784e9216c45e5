/*
 * Shows the onboarding screen for the Bluetooth nearby-device permissions. On Android S and later
 * it needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; on earlier versions nothing is requested and the
 * permission counts as granted. After the view is created, the screen shows the request copy only
 * if Util.shouldShowRequestPermission allows a request for the missing permissions; otherwise it
 * shows the denied copy. The class and its denied keys are open, so subclasses can change the
 * denied copy. The companion check can be called without a fragment instance.
 */
package com.evvolor.app.onboarding.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.app.permission.Util

@StabilityInferred(parameters = 0)
open class BluetoothPermissionFragment : OSPermissionsFragment() {
    /**
     * Title and subtitle are already resolved text and are applied with setText, while the denied
     * values are keys applied with setTextKey.
     */
    override val title: String = Dictionary.get("OB_bluetooth_permissions_title")

    override val subtitle: String = Dictionary.get("OB_bluetooth_permissions_subtitle")

    open val deniedTitle = "OB_bluetooth_denied_title"
    open val deniedSubtitle = "OB_bluetooth_denied_explanation"

    override val nextBtn: String
        get() = "OB_bluetooth_permissions_button"

    override val image: Int
        get() = R.drawable.bluetooth_permission

    override fun getScreenName(): String = "Bluetooth Permission"

    /**
     * Names only BLUETOOTH_SCAN, although getMissingPermissions lists both Bluetooth permissions
     * on S and later.
     */
    override val permissionName: String
        get() = Manifest.permission.BLUETOOTH_SCAN

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateTitles()
    }

    private fun updateTitles() {
        val missingPermissions = getMissingPermissions()
        // A single missing entry equal to the nearby-devices group name shows the denied copy
        // without consulting the request check.
        if (missingPermissions.size == 1 && missingPermissions.contains(Manifest.permission_group.NEARBY_DEVICES)) {
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionTitle).setTextKey(deniedTitle)
            requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionSubtitle).setTextKey(deniedSubtitle)
        } else {
            // When no request can be shown for the missing permissions, the denied copy is used;
            // otherwise the request copy is used.
            if (!Util.shouldShowRequestPermission(requireContext(), missingPermissions)) {
                requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionTitle).setTextKey(deniedTitle)
                requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionSubtitle).setTextKey(deniedSubtitle)
            } else {
                requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionTitle).setText(title)
                requireView().findViewById<DictionaryTextView>(com.evvolor.app.R.id.permissionSubtitle).setText(subtitle)
            }
        }
    }

    /**
     * Returns the fixed pair on S and later regardless of which is already granted, and an empty
     * array before S.
     */
    override fun getMissingPermissions(): Array<out String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOfNotNull(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ).toTypedArray()
    } else {
        arrayOf<String>()
    }

    override fun isPermissionGranted(): Boolean {
        return hasBluetoothPermission()
    }

    override fun notNowMessage(): String {
        // Reuses the denied explanation key for the not-now dialogue text.
        return Dictionary.get("OB_bluetooth_denied_explanation")
    }

    companion object {
        /**
         * On S and later both permissions must be granted; for example, SCAN granted with CONNECT
         * denied gives false.
         */
        fun hasBluetoothPermission() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                Core.instance.context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                Core.instance.context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }
}
