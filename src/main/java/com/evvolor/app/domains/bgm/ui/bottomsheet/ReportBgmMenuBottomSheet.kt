/*
 * Shows a bottom sheet that walks the user through one blood glucose reporting flow (manual entry,
 * meter pairing, sync, edit or delete) by swapping child fragments in a single container. The
 * shared BgmReportViewModel holds the current Stage as LiveData. The observer set up in
 * onViewCreated maps each stage to a fragment and hands it to replaceFragment, and a null result
 * closes the sheet. Child fragments move the flow forward by setting a new stage. The top back
 * button maps each stage to its predecessor. Fragment arguments seed the starting stage,
 * measurement and tier only after the observer is registered.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.adapter.MeasurementsAdapter
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.core.utils.getCalendar
import com.evvolor.logger.Logger
import java.util.Calendar

class ReportBgmMenuBottomSheet : BaseBottomSheet() {

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val topBackBtn = view.findViewById<View>(R.id.topBackBtn)

        val args: Bundle? = arguments
        val initialStage = args?.getSerializable("BGM_INITIAL_STAGE") as? Stage
        val currentReport = args?.getParcelable<BgmMeasurement>("BGM_CURRENT_MEASUREMENT")
        val currentTier = args?.getSerializable("BGM_CURRENT_TIER") as? MeasurementsAdapter.TimeRangeCategory

        // Scoping to this sheet lets child fragments get the same instance through
        // ViewModelProvider(parentFragment), so a stage they set reaches this observer.
        bgmReportViewModel = ViewModelProvider(this).get(BgmReportViewModel::class.java)

        bgmReportViewModel.currentStage.observe(viewLifecycleOwner) { newStage ->
            Logger.d("ReportBgmMenuBottomSheet", "new stage: $newStage")
            // Visible by default; the SelectTime, PairDone, Done and Menu branches hide it again,
            // because back from those leads to Menu or closes the sheet.
            topBackBtn?.show()
            val frag = when (newStage) {
                Stage.SelectTime -> {
                    bgmReportViewModel.run {
                        // With a known moment (editing an existing measurement), the picker opens
                        // on the view model's default time, or now if that is null, and hides the
                        // date picker. Otherwise it opens with the date picker shown.
                        if (hasMoment) BgmTimeBottomSheetFragment(getDefaultTime()?.getCalendar() ?: Calendar.getInstance(), screenSegment = "Bgm Select Time", showDatePicker = false) else BgmTimeBottomSheetFragment(screenSegment = "Bgm Select Time", showDatePicker = true)
                    }.also {
                        topBackBtn?.hide()
                    }
                }

                Stage.SelectMoment -> {
                    ManualBgmMomentFragment()
                }

                Stage.SelectMeasurement -> {
                    ManualBgmSelectFragment()
                }

                Stage.BluetoothPermission -> {
                    BGMBluetooth().apply {
                        // The Bundle lives on the enum constant itself, so whatever was last
                        // stored on BluetoothPermission is copied into the new fragment when it is
                        // non-null.
                        newStage.arguments?.let { arguments = it }
                    }
                }
                Stage.PairIntro -> {
                    BgmPairingIntro()
                }


                Stage.PairInstructions -> {
                    BgmPairingInstructions()
                }
                Stage.Pair1 -> {
                    BgmPairingSteps(Stage.Pair1)
                }
                Stage.Pair2 -> {
                    BgmPairingSteps(Stage.Pair2)
                }
                Stage.Pair3 -> {
                    BgmPairingSteps(Stage.Pair3)
                }
                Stage.Pair4 -> {
                    BgmPairingSteps(Stage.Pair4)
                }
                Stage.PairLoading -> {
                    BgmPairingLoading()
                }
                Stage.PairNoDevices -> {
                    BgmPairingNoDevices()
                }
                Stage.PairSelectDevice -> {
                    BgmPairingDevices()
                }
                Stage.PairDone -> {
                    topBackBtn?.hide()
                    BgmPairDoneFragment()
                }
                Stage.SyncInstructions -> {
                    BgmSyncIntro()
                }
                Stage.SyncLoading -> {
                    BgmSyncLoading()
                }


                Stage.SyncNoResults -> {
                    BgmSyncNoResults()
                }
                Stage.SyncError -> {
                    BgmSyncFailed()
                }
                Stage.Done -> {
                    topBackBtn?.hide()
                    ReportBgmDoneFragment()
                }
                Stage.EditDelete -> {
                    BgmEditDeleteFragment()
                }
                Stage.Edit -> {
                    BgmEditFragment()
                }
                Stage.Exit -> {
                    // Returning null makes replaceFragment also call dismissAllowingStateLoss
                    // after this dismiss.
                    dismiss()
                    null
                }
                Stage.Menu -> {
                    ReportBgmMenuFragment().also {
                        topBackBtn?.hide()
                    }
                }
                else -> null
            }

            replaceFragment(frag)
        }

        // Back goes to the previous stage; a null stage closes the sheet
        topBackBtn?.setOnClickListener {
            bgmReportViewModel.setCurrentStage(
                when (bgmReportViewModel.currentStage.value) {
                    Stage.SelectTime, null -> Stage.Menu
                    Stage.SelectMoment -> {
                        Stage.SelectTime
                    }
                    Stage.SelectMeasurement -> {
                        // When a measurement was passed in, the moment step was skipped, so back
                        // returns to time selection.
                        if (bgmReportViewModel.hasMoment) Stage.SelectTime else Stage.SelectMoment
                    }
                    Stage.PairInstructions -> Stage.PairIntro
                    Stage.Pair1 -> Stage.PairInstructions
                    Stage.Pair2 -> Stage.Pair1
                    Stage.Pair3 -> Stage.Pair2
                    Stage.Pair4 -> Stage.Pair3
                    Stage.PairIntro -> Stage.Menu
                    // All three results of a device scan return to the last pairing step, Pair4,
                    // so the user can retry.
                    Stage.PairNoDevices, Stage.PairSelectDevice, Stage.PairLoading -> Stage.Pair4
                    Stage.PairDone, Stage.Exit, Stage.EditDelete, Stage.Menu, Stage.Done -> null
                    Stage.SyncInstructions -> Stage.Menu
                    Stage.SyncLoading, Stage.SyncNoResults, Stage.SyncError -> Stage.SyncInstructions
                    Stage.Edit -> Stage.Done
                    Stage.BluetoothPermission -> Stage.PairIntro
                }
            )
        }

        // The observer is bound to viewLifecycleOwner, which is not started yet, so it renders the
        // stage later, with hasMoment and the tier below already set.
        initialStage?.let(bgmReportViewModel::setCurrentStage)
        currentReport?.let {
            bgmReportViewModel.currentBgmReport.value = it
            // Marks that a time is already known, which changes the SelectTime picker and the back
            // target from SelectMeasurement.
            bgmReportViewModel.hasMoment = true
        }
        currentTier?.let(bgmReportViewModel::setCurrentTier)

    }


    /**
     * A null fragment closes the sheet, allowing state loss so it works after state save.
     * Otherwise the container content is replaced without a back stack entry, so backward moves go
     * through the stage mapping, not the fragment manager.
     */
    fun replaceFragment(newFragment: Fragment?) {
        Logger.d("ReportBgmMenuBottomSheet", "new frag: $newFragment")
        if (newFragment == null) {
            dismissAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, newFragment)
                .commit()
        }
    }


    /**
     * The optional Bundle is a mutable property shared by every use of a constant; only
     * BluetoothPermission's is read here.
     */
    enum class Stage(var arguments: Bundle? = null) {
        Menu, SelectTime, SelectMoment, SelectMeasurement, BluetoothPermission, PairIntro, PairInstructions, Pair1, Pair2, Pair3, Pair4, PairLoading, PairNoDevices, PairSelectDevice, PairDone, SyncInstructions, SyncLoading, SyncNoResults, SyncError, Done, EditDelete, Edit, Exit
    }

    companion object

}
