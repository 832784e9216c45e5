/*
 * Bottom-sheet step that asks for missing Bluetooth permissions, restyles the inherited permission
 * layout, and, when the user moves on, turns Bluetooth on and advances the report flow. allow()
 * launches the multi-permission request. Its callback calls done(true) when every permission is
 * granted. Otherwise it records the outcome and, if no missing permission still warrants a
 * rationale, sends the user toward settings. nextSelected() advances the stage in a view model
 * scoped to the parent fragment, so the hosting sheet sees the change; the IS_SYNC argument picks
 * the next stage.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.app.permission.Util
import com.evvolor.logger.Logger

class BGMBluetooth : BluetoothPermissionFragment() {

    /**
     * Chooses the stage after Bluetooth is on: SyncLoading when true, PairInstructions when false
     * or when the argument is absent.
     */
    private var isSync: Boolean = false

    /**
     * Set in onViewCreated, and set again in nextSelected if that runs first.
     */
    private lateinit var bgmReportViewModel: BgmReportViewModel

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which the activity-result API requires.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        // Handle Permission granted/rejected
        var permissionGranted = true
        // One false value marks the whole request denied; an empty result map leaves it true and
        // reaches done(true).
        result.forEach {
            if (!it.value) permissionGranted = false
        }
        if (!permissionGranted) {

            // Builds grant codes in the same iteration order as result.keys, e.g. {A: true, B:
            // false} gives [PERMISSION_GRANTED, PERMISSION_DENIED].
            val requestCodes: IntArray = result.entries.map { entry ->
                if (entry.value) {
                    PackageManager.PERMISSION_GRANTED
                } else {
                    PackageManager.PERMISSION_DENIED
                }
            }.toIntArray()

            // Records the outcome of the permission request
            Util.saveShowRequestPermission(
                requireActivity(),
                result.keys.toTypedArray(),
                requestCodes
            )
            var shouldProvideRationale = false
            // Stops at the first still-missing permission for which the system would show a
            // rationale.
            for (permission in getMissingPermissions()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                    // Permission Denied
                    // But user has not check Don't ask again Option
                    // That's why we need to show the rationale message
                    shouldProvideRationale = true
                    break
                }
            }
                // No rationale for any missing permission is treated as "don't ask again", so only
                // the settings route can help.
                if (!shouldProvideRationale) {

                    showGoToSettings()

                    onAllowButtonChanged()
                }
            Logger.d(screenName,"onPermissions denied")
        } else {
            done(true)
            // All Permission is Granted
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isSync = arguments?.getBoolean("IS_SYNC") ?: false
        // Scoped to the parent fragment so the stage is shared with the hosting sheet; the !!
        // throws if there is no parent fragment.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        val parent = requireView().findViewById<ConstraintLayout>(R.id.obBaseFragmentParent)
        (parent.layoutParams as FrameLayout.LayoutParams).topMargin = 150
        AppUtils.hide(requireView().findViewById<Space>(R.id.topSpace))

        val bluetoothImage = requireView().findViewById<ImageView>(R.id.permissionImage)
        (bluetoothImage.layoutParams as LinearLayout.LayoutParams).height = 250

        // Pins the container's top to the parent's top, then reassigns the params so the change is
        // applied.
        val fragmentContainer = requireView().findViewById<FrameLayout>(R.id.fragment_container)
        val containerParams = fragmentContainer.layoutParams as ConstraintLayout.LayoutParams
        containerParams.topToTop = R.id.obBaseFragmentParent
        fragmentContainer.layoutParams = containerParams

        AppUtils.hide(requireView().findViewById<DictionaryButton>(R.id.optionalBtn))

        (requireView().findViewById<FrameLayout>(R.id.fragment_container).layoutParams as ConstraintLayout.LayoutParams).height = 650

        // Text size here is in sp.
        requireView().findViewById<DictionaryTextView>(R.id.permissionTitle).setTextSize(26f)

        requireView().findViewById<DictionaryTextView>(R.id.permissionSubtitle).setTextSize(16f)
    }

    private fun enableBluetooth(): Boolean {
        val bluetoothAdapter = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)

        // Without permission this returns false. If Bluetooth is already on it returns true;
        // otherwise it returns whatever enable() reports.
        return if (hasBluetoothPermission()) {
                when (bluetoothAdapter.adapter.isEnabled) {
                    false -> {
                        bluetoothAdapter.adapter.enable()
                    } else -> {
                        true
                    }
                }
        }
        else
            false
    }

    override fun allow() {
        // Spreads the missing permissions into a new array for the launcher.
        activityResultLauncher.launch(arrayOf(*getMissingPermissions()))
    }

    override fun nextSelected(position: Int) {
        // Covers a call that arrives before onViewCreated has assigned the view model.
        if (!::bgmReportViewModel.isInitialized)
            bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        // The stage advances only when Bluetooth is on or the enable request was accepted.
        if (enableBluetooth())
            bgmReportViewModel.setCurrentStage(if (isSync) ReportBgmMenuBottomSheet.Stage.SyncLoading else ReportBgmMenuBottomSheet.Stage.PairInstructions)
    }

    companion object
}
