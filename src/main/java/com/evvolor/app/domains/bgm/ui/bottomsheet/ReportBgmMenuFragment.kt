/*
 * Renders the sheet's Menu stage with two choices: report manually or sync from a meter. It uses
 * the hosting sheet's view models and moves the flow on by setting the next stage.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel

class ReportBgmMenuFragment : AnalyticsFragment(R.layout.fragment_select_bgm_menu) {

    private lateinit var bgmConnectionViewModel: BgmConnectionNewViewModel
    private lateinit var bgmReportViewModel: BgmReportViewModel


    override fun getScreenName(): String {
        return "Bgm Select Method"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // parentFragment must be the hosting ReportBgmMenuBottomSheet so both view models are the
        // sheet-scoped instances. The cast fails if it is null.
        bgmConnectionViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmConnectionNewViewModel::class.java)
        bgmReportViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmReportViewModel::class.java)


        requireView().findViewById<ConstraintLayout>(R.id.btnUpdateManual).setOnClickListener {
            // The manual flag is set before the stage change, so the next screen sees the chosen
            // mode.
            bgmReportViewModel.setIsManual(true)
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.SelectTime)
        }
        requireView().findViewById<ConstraintLayout>(R.id.btnSyncScale).setOnClickListener {
            bgmReportViewModel.setIsManual(false)
            // A meter that is already paired goes straight to sync instructions; otherwise the
            // pairing intro starts first.
            bgmReportViewModel.setCurrentStage(if (BgmConnectionNewViewModel.hasPaired()) ReportBgmMenuBottomSheet.Stage.SyncInstructions else ReportBgmMenuBottomSheet.Stage.PairIntro)
        }
    }
}
