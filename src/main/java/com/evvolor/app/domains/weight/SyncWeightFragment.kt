/*
 * Runs the weight scale sync screen inside a parent fragment and shares a WeightViewModel scoped
 * to that parent. When the view is created, it either starts scale setup or, without Bluetooth
 * permission, launches PermissionActivity and sends the parent back to its Menu stage. It then
 * sets autoSyncStage to Loading and observes it. Loading animates the loader and calls syncScale,
 * Success moves the parent to Done, and Failed shows an error dialog whose retry sets Loading
 * again. Destroying the fragment disconnects the scale.
 */
package com.evvolor.app.domains.weight

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.core.dictionary.Dictionary
import evvolor.com.widgets.EvvolorImageView

class SyncWeightFragment : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_weight_syncing) {
    private lateinit var weightViewModel: WeightViewModel

    override fun getScreenName(): String = "Weight Scale Sync"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the view model to the parent fragment lets this screen change stages that the
        // parent also sees. The cast throws if the fragment has no parent, so it must be hosted as
        // a child fragment.
        weightViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner)[WeightViewModel::class.java]
        weightViewModel?.let {
            if (BluetoothPermissionFragment.hasBluetoothPermission()) {
                it.initScale(this)
            } else {
                val permissionIntent = Intent(context, PermissionActivity::class.java).apply {
                    putExtra("KEY_BLUETOOTH_PERMISSIONS", true)
                }
                startActivity(permissionIntent)
                it.stages.value = ReportWeightMenuBottomSheet.Stage.Menu
            }

        }


        // This value is set before observing, but the observer still receives it once the view
        // lifecycle is active, which starts the first animation and sync.
        weightViewModel.autoSyncStage.value = WeightViewModel.AutoSyncStage.Loading
        val anim = AnimationUtils.loadAnimation(
            requireContext(),
            com.abbott.adc.freestyle.mfs.us.R.anim.weight_sync_loader_anim
        )

        weightViewModel.autoSyncStage.observe(viewLifecycleOwner) { stage ->
            when (stage) {
                WeightViewModel.AutoSyncStage.Loading -> {
                    requireView().findViewById<ImageView>(R.id.syncLoaderImage)
                        .startAnimation(anim)
                    weightViewModel.syncScale()
                }
                WeightViewModel.AutoSyncStage.Success -> {
                    requireView().findViewById<ImageView>(R.id.syncLoaderImage).clearAnimation()
                    weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Done
                }
                WeightViewModel.AutoSyncStage.Failed -> {
                    requireView().findViewById<ImageView>(R.id.syncLoaderImage).clearAnimation()
                    displaySyncErrorDialog()
                }
                else -> {}
            }
        }

        requireView().findViewById<EvvolorImageView>(R.id.backBtn).setOnClickListener {
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Menu
        }
    }

    /**
     * Retrying sets autoSyncStage back to Loading, which the observer turns into a new animation
     * and syncScale call. Cancelling the dialog sets the parent stage to Exit instead.
     */
    private fun displaySyncErrorDialog() {
        ErrorDialog(
            requireActivity(),
            ErrorTypes.BLUETOOTH,
            Dictionary.get("Syncing_error_title"),
            Dictionary.get("Syncing_error_text"),
            Dictionary.get("Syncing_error_button"),
            "Weight Sync Error",
            onClick = {
                weightViewModel.autoSyncStage.value = WeightViewModel.AutoSyncStage.Loading
            }
        )
            .apply {
                setOnCancelListener {
                    weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
                }
            }
            .showDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is only assigned in onViewCreated, so this check avoids an exception if
        // the fragment is destroyed before its view was created.
        if (::weightViewModel.isInitialized) {
            weightViewModel.disconnectScale()
        }
    }
}
