/*
 * Shows the pairing instructions stage of the BGM report flow. The stage is changed through the
 * BgmReportViewModel shared from the parent fragment. Confirm moves the flow to Pair1. The help
 * button first uploads logs and then opens the support page in a custom tab.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.presentation.common.view.HavingAProblemLinkView
import com.evvolor.app.util.Helpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

@StabilityInferred(parameters = 0)
class BgmPairingInstructions : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_bgm_pairing_instructions) {

    private lateinit var bgmReportViewModel : BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This needs a parent fragment to host the screen, and it shares that fragment's view
        // model with the other stage screens.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        confirmBtn.setTextKey("BGM_pair")
        confirmBtn.setOnClickListener {
            Segment.reportButton("next")
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Pair1)
        }

        val cancelBtn = requireView().findViewById<DictionaryButton>(R.id.cancelBtn)
        cancelBtn.setText(Dictionary.get("BGM_pair_needhelp"))
        cancelBtn.setOnClickListener {
            Segment.reportButton("help center")
            // Logs are sent before the support page opens, so they are already on their way while
            // the user reads help.
            Helpers.sendLogs()
            // The support URL is resolved from the button's own context.
            Helpers.openCustomTab(requireContext(), HavingAProblemLinkView.getSupportUrl(cancelBtn.context))
        }
    }

    override fun getScreenName(): String {
        return "Bgm Pairing Instructions"
    }
}
