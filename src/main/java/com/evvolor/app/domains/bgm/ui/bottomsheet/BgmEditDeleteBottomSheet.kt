/*
 * Bottom sheet for editing or deleting one measurement, whose child fragment follows the current
 * stage in a view model scoped to this sheet. The back button restores the view model's previous
 * stage. Each time the view is created, the flow restarts at EditDelete with the measurement taken
 * from the arguments.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet.Stage
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.AppUtils
import com.evvolor.bgm.models.BgmMeasurement

class BgmEditDeleteBottomSheet : BaseBottomSheet() {

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // May be null if the argument is missing; it is passed to the view model unchanged.
        val currentMeasurement = arguments?.getParcelable<BgmMeasurement>("BGM_CURRENT_MEASUREMENT")
        val backBtn = view.findViewById<View>(R.id.topBackBtn)

        bgmReportViewModel = ViewModelProvider(this).get(BgmReportViewModel::class.java)

        backBtn.setOnClickListener {
            bgmReportViewModel.setCurrentStage(bgmReportViewModel.prevStage.value)
        }

        // Done and EditDelete show the main fragment with the back button hidden. Exit dismisses
        // the sheet and passes null to replaceFragment. Any other stage shows the edit fragment
        // with the back button visible.
        bgmReportViewModel.currentStage.observe(viewLifecycleOwner) {
            replaceFragment(when(it) {
                Stage.Done, Stage.EditDelete -> {
                    AppUtils.hide(backBtn)
                    BgmEditDeleteFragment()
                }
                Stage.Exit -> {
                    dismiss()
                    null
                }
                else -> {
                    AppUtils.show(backBtn)
                    BgmEditFragment()
                }
            })
        }

        // Runs after the observer is attached, so the first stage it receives is EditDelete.
        bgmReportViewModel.setCurrentStage(Stage.EditDelete)
        bgmReportViewModel.currentBgmReport.value = currentMeasurement
    }
}
