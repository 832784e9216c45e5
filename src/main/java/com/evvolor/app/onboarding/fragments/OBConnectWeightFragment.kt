/*
 * This onboarding step lets the user connect a scale or report weight by hand, and drives the
 * scale sync through the stages LiveData of a WeightViewModel scoped to this fragment. The connect
 * button sets the Scale stage, which shows OBSyncBottomSheet, when permissions are present. If
 * they are missing, it saves KEY_IS_SYNCING_SCALE and moves to the permission screen. When the
 * view is created again with that flag set, the flag is cleared and the Scale stage is set again.
 * Done swaps the sync sheet for OBDoneWeightBottomSheet, and Exit after a successful auto-sync
 * picks the next screen.
 */
package com.evvolor.app.onboarding.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.Core
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.weightlib.WeightHelper

class OBConnectWeightFragment : OBBaseFragment(R.layout.ob_connect_weight_layout) {
    override fun getAppScreenName(): String = "Connect Scale"

    lateinit var weightViewModel: WeightViewModel
    /**
     * These are codes handed to nextSelected(Int), one for each way out of this step.
     */
    val WEIGHT_GOAL_SCREEN = 1
    private val MANUAL_WEIGHT_SCREEN = 2
    val TRANSITION_SCREEN = 3
    private val BT_PERMISSION_SCREEN = 4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        weightViewModel = ViewModelProvider(this)[WeightViewModel::class.java]
        // One sheet instance is created per view and shared by all stage branches, so the dismiss
        // calls for Done and Exit target the same sheet that Scale showed.
        val syncBottomSheet = OBSyncBottomSheet()
        val isSyncingScale = Core.instance.sharedPreferences.getBoolean("KEY_IS_SYNCING_SCALE", false)

        // Resume the scale sync that was interrupted by the permission screen
        if (isSyncingScale){
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Scale
            // commit writes synchronously. Without clearing the flag, every later recreation of
            // this view would restart the sync.
            Core.instance.sharedPreferences.edit().putBoolean("KEY_IS_SYNCING_SCALE", false).commit()
        }
        // The Scale value set above is still delivered, because a LiveData observer receives the
        // latest value once the view lifecycle becomes active.
        weightViewModel.stages.observe(viewLifecycleOwner) {
            when (it) {
                ReportWeightMenuBottomSheet.Stage.Scale -> syncBottomSheet.show(childFragmentManager, "OBSyncBottomSheet")
                ReportWeightMenuBottomSheet.Stage.Done -> {
                    syncBottomSheet.dismiss()
                    OBDoneWeightBottomSheet().show(childFragmentManager, "OBDoneWeightBottomSheet")
                }

                ReportWeightMenuBottomSheet.Stage.Exit -> {
                    syncBottomSheet.dismiss()
                    // Navigation happens only when auto-sync ended in Success. Otherwise the sheet
                    // just closes and the user stays on this step.
                    if (weightViewModel.autoSyncStage.value == WeightViewModel.AutoSyncStage.Success) {
                        syncBottomSheet.dismiss()
                        val nextFrag = when (DomainOptions.selectedDomain){
                            // For example, with the Weight domain selected and reachedHealthyBMI
                            // false, nextFrag is WEIGHT_GOAL_SCREEN (1). Any other domain always
                            // goes to TRANSITION_SCREEN (3).
                            DomainOptions.Weight -> if (WeightHelper.reachedHealthyBMI()) TRANSITION_SCREEN else WEIGHT_GOAL_SCREEN
                            else -> TRANSITION_SCREEN
                        }
                        nextSelected(nextFrag)
                    }
                }

                else -> {}
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            this.text = Dictionary.get("OB_weight_connect_scale_button")
            setOnClickListener {
                AnalyticsUtils.reportButton("OB_weight_connect_scale_button", this@apply.text.toString(), segmentTag)
                if (doesHavePermissions()){
                    // This marks the scale path rather than manual entry before the Scale stage
                    // triggers the sync sheet.
                    weightViewModel.isManualWeightSelected.value = false
                    weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Scale
                } else {
                    // The flag is saved synchronously so that it is already stored when the user
                    // leaves for the permission screen.
                    Core.instance.sharedPreferences.edit().putBoolean("KEY_IS_SYNCING_SCALE", true).commit()
                    nextSelected(BT_PERMISSION_SCREEN)
                }
            }
        }
        requireView().findViewById<DictionaryButton>(R.id.optionalBtn).apply {
            this.setTextKey("OB_weight_manual_report_button")
            setOnClickListener {
                AnalyticsUtils.reportButton("report weight manually", this@apply.text.toString(), segmentTag)
                nextSelected(MANUAL_WEIGHT_SCREEN)
            }
        }
    }

    /**
     * Both fine location and the Bluetooth check must pass. If either is missing, the connect
     * button routes to BT_PERMISSION_SCREEN instead of syncing.
     */
    private fun doesHavePermissions(): Boolean{
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && BluetoothPermissionFragment.hasBluetoothPermission()
    }

    companion object
}
