/*
 * Shows the screen reached when a sync returns no new readings, reusing the pairing-done layout
 * with its own dictionary keys. The report view model is taken from the parent fragment, so the
 * button's stage change reaches the hosting sheet. The confirm button reports a "retry" event and
 * moves the flow to Exit, and the cancel button is hidden.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

class BgmSyncNoResults : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_pair_done_bgm) {

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(screenName, "Opened")
        // This fragment is part of the ReportBgmMenuBottomSheet,
        // so the view model is shared through the parent fragment.
        bgmReportViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner)[BgmReportViewModel::class.java]

        val text2 = view.findViewById<DictionaryTextView>(R.id.text2)
        text2.setTextKey("BGM_syncing_empty_title")

        val subtitle = view.findViewById<DictionaryTextView>(R.id.doneSubtitle)
        subtitle.setTextKey("BGM_syncing_empty_subtitle")

        // Reuse of fragment_pair_done_bgm layout
        val confirmBtn = view.findViewById<DictionaryButton>(R.id.confirmBtn)
        // The button gets its text from a direct dictionary lookup, while the text views above
        // only receive keys.
        confirmBtn.text = Dictionary.get("BGM_syncing_retry_later_button")
        confirmBtn.setOnClickListener {
            Segment.reportButton("retry")
            // The button is labelled to retry later, so it leaves the flow through Exit and does
            // not start a new sync.
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Exit)
        }

        val cancelBtn = view.findViewById<DictionaryButton>(R.id.cancelBtn)
        // Only one action is offered here, so the layout's second button is hidden.
        AppUtils.hide(cancelBtn)
    }

    override fun getScreenName(): String =
        "Bgm Sync No Results"
}
