/*
 * Shows one numbered instruction of the meter pairing walk-through and moves the shared stage on
 * when the user taps the confirm button. onViewCreated reads the stage from the arguments and sets
 * the step number and a picture chosen by whether the dictionary language is Dutch. For the last
 * step it also sets a different button label, and it yields the stage to go to next. Tapping
 * confirm sets that stage on the parent's BgmReportViewModel, except that the move to PairLoading
 * first needs Bluetooth permission and an enabled adapter. The help button sends logs and opens
 * the support page in a custom tab.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.onboarding.permissions.BluetoothPermissionFragment
import com.evvolor.app.presentation.common.view.HavingAProblemLinkView
import com.evvolor.app.util.Helpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

/**
 * The stage comes in through the constructor and is kept in the arguments; Pair1 to Pair3 each
 * lead to the next step, and every other stage shows step 4 and leads to PairLoading.
 */
@StabilityInferred(parameters = 0)
class BgmPairingSteps(
    step: ReportBgmMenuBottomSheet.Stage? = null) :
    AnalyticsFragment(R.layout.fragment_bgm_pairing_steps) {

    // The platform re-creates the fragment without a stage; it reads the one kept in its arguments.
    init { step?.let { arguments = Bundle().apply { putSerializable("bgm_pairing_step", it) } } }

    /**
     * Read each time it is used rather than cached; throws if the arguments are missing or the
     * fragment was built with no stage.
     */
    private val step get() = requireArguments().getSerializable("bgm_pairing_step") as ReportBgmMenuBottomSheet.Stage

    override fun getScreenName(): String =
        "Bgm Pairing Steps $step"

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModelParent = parentFragment as ViewModelStoreOwner

        bgmReportViewModel = ViewModelProvider(viewModelParent).get(BgmReportViewModel::class.java)

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setTextKey("Next_button")
        }

        // Compared with the dictionary's current language id, not the device locale; only Dutch
        // gets the _nl pictures.
        val isDutch = Dictionary.getLanguageId() == Dictionary.Language.Dutch.id

        // Each branch fills in the view and its last expression is the result; for instance Pair2
        // writes "2", shows the step-2 picture and yields Pair3.
        val nextPairingStep = when(step) {
            ReportBgmMenuBottomSheet.Stage.Pair1 -> {
                requireView().findViewById<TextView>(R.id.instructionStepNum).text = "1"
                requireView().findViewById<ImageView>(R.id.stepImage).setImageResource(
                    if (isDutch) R.drawable.ic_meter_step_1_nl else R.drawable.ic_meter_step_1
                )
                ReportBgmMenuBottomSheet.Stage.Pair2
            }
            ReportBgmMenuBottomSheet.Stage.Pair2 -> {
                requireView().findViewById<TextView>(R.id.instructionStepNum).text = "2"
                requireView().findViewById<ImageView>(R.id.stepImage).setImageResource(
                    if (isDutch) R.drawable.ic_meter_step_2_nl else R.drawable.ic_meter_step_2
                )
                ReportBgmMenuBottomSheet.Stage.Pair3
            }
            ReportBgmMenuBottomSheet.Stage.Pair3 -> {
                requireView().findViewById<TextView>(R.id.instructionStepNum).text = "3"
                requireView().findViewById<ImageView>(R.id.stepImage).setImageResource(
                    if (isDutch) R.drawable.ic_meter_step_3_nl else R.drawable.ic_meter_step_3
                )
                ReportBgmMenuBottomSheet.Stage.Pair4
            }
            else -> {
                requireView().findViewById<TextView>(R.id.instructionStepNum).text = "4"
                // Replaces the label set before the when, so only the last step reads as a search
                // action.
                requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
                    setTextKey("Find_device_button")
                }
                requireView().findViewById<ImageView>(R.id.stepImage).setImageResource(
                    if (isDutch) R.drawable.ic_meter_step_4_nl else R.drawable.ic_meter_step_4
                )
                ReportBgmMenuBottomSheet.Stage.PairLoading
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setOnClickListener {
                Segment.reportButton("next")
                // Short-circuits: Bluetooth is only checked when leaving for PairLoading, so steps
                // 1 to 3 advance with no check.
                if (nextPairingStep != ReportBgmMenuBottomSheet.Stage.PairLoading || checkAndEnableBluetooth()) {
                    bgmReportViewModel.setCurrentStage(nextPairingStep)
                }
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
            text = Dictionary.get("BGM_pair_needhelp")
            setOnClickListener {
                Segment.reportButton("need help")
                Helpers.sendLogs()
                Helpers.openCustomTab(requireContext(), HavingAProblemLinkView.getSupportUrl(context))
            }
        }
    }

    /**
     * Returns true only when the Bluetooth permission is held and the adapter is already on. If
     * the adapter is off, it asks the adapter to turn on and returns false, so the user must tap
     * again once it is on. Without permission it switches the stage to BluetoothPermission
     * instead.
     */
    private fun checkAndEnableBluetooth(): Boolean {
        val regBluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val hasPermission = BluetoothPermissionFragment.hasBluetoothPermission()
        return  if (hasPermission) {
            if (regBluetoothManager.adapter.isEnabled) {
                true
            } else {
                regBluetoothManager.adapter.enable()
                false
            }
        } else {
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.BluetoothPermission)
            false
        }
    }

}
