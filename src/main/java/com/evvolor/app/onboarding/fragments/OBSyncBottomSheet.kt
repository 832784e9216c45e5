/*
 * Runs a scale sync inside a bottom sheet and reports the result through a WeightViewModel shared
 * with the parent fragment. Setting autoSyncStage to Loading drives the flow. The observer starts
 * the loader animation and syncScale. Failure stops the animation and opens an error dialog whose
 * retry sets Loading again. Success sets stages to Done. Closing the sheet or cancelling the
 * dialog sets stages to Exit. The scale is disconnected when the sheet is destroyed.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.domains.weight.ReportWeightMenuBottomSheet
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.onboarding.onboardingTag
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.dictionary.Dictionary

class OBSyncBottomSheet : AnalyticsBaseBottomSheet(R.layout.fragment_ob_weight_syncing) {

    override fun getSegmentTag(): ArrayList<String> = onboardingTag

    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the parent fragment so the parent sees the stage changes. parentFragment!!
        // throws if the sheet is shown without a parent fragment.
        weightViewModel =
            ViewModelProvider(parentFragment!!).get(WeightViewModel::class.java).apply {
                // The scale is set up before Loading is posted, because the Loading case calls
                // syncScale.
                initScale(this@OBSyncBottomSheet)
                // Set before observing. LiveData delivers the current value to a new active
                // observer, so this starts the first sync.
                autoSyncStage.value = WeightViewModel.AutoSyncStage.Loading
            }
        // Loaded once and reused on each retry.
        val loaderAnimation =
            AnimationUtils.loadAnimation(requireContext(), R.anim.weight_sync_loader_anim)
        weightViewModel.autoSyncStage.observe(
            viewLifecycleOwner,
            object : Observer<WeightViewModel.AutoSyncStage> {
                override fun onChanged(it: WeightViewModel.AutoSyncStage) {
                    when (it) {
                        WeightViewModel.AutoSyncStage.Loading -> {
                            // Reported on every Loading, so each retry also counts as a search
                            // screen.
                            AnalyticsUtils.reportScreen("Connect Scale Search", segmentTag)
                            requireView().findViewById<ImageView>(R.id.syncLoaderImage)
                                .startAnimation(loaderAnimation)
                            weightViewModel.syncScale()
                        }
                        WeightViewModel.AutoSyncStage.Failed -> {
                            requireView().findViewById<ImageView>(R.id.syncLoaderImage)
                                .clearAnimation()
                            displaySyncErrorDialog()
                        }
                        WeightViewModel.AutoSyncStage.Success -> {
                            handleSuccess()
                        }
                        else -> {}
                    }
                }
            }
        )
        requireView().findViewById<ImageView>(R.id.closeBtn)
            .setOnClickListener {
                AnalyticsUtils.reportButton(
                    AnalyticsUtils.Button.CLOSE.segmentName,
                    segmentTag = segmentTag
                )
                // Tells the parent to exit without waiting for the sync to finish.
                weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
            }
    }

    private fun handleSuccess() {
        requireView().findViewById<ImageView>(R.id.syncLoaderImage).clearAnimation()
        // Done is only set on Success; the loader is stopped first.
        weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Done
    }

    private fun displaySyncErrorDialog() {
        ErrorDialog(
            requireActivity(),
            ErrorTypes.BLUETOOTH,
            Dictionary.get("Syncing_error_title"),
            Dictionary.get("Syncing_error_text"),
            Dictionary.get("Syncing_error_button"),
            onClick = {
                weightViewModel.autoSyncStage.value = WeightViewModel.AutoSyncStage.Loading
            }
        ).apply {
            // Dismissing the dialog without retrying ends the flow the same way as the close
            // button.
            setOnCancelListener {
                weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Exit
            }
            AnalyticsUtils.reportScreen("Connect Scale Error", segmentTag)
            showDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lateinit field is only set in onViewCreated, so this check avoids an exception when
        // the view was never created.
        if (this::weightViewModel.isInitialized) {
            weightViewModel.disconnectScale()
        }
    }
}
