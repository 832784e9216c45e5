/*
 * Shows the screen that prepares the user before a glucose meter sync. Its single button reports
 * the tap and then moves the flow to the loading stage through the BgmReportViewModel it shares
 * with its parent fragment.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet.Stage
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary

import kotlinx.android.synthetic.main.fragment_bgm_pairing_intro.*

class BgmSyncIntro : AnalyticsFragment(R.layout.fragment_bgm_pairing_intro) {

  private lateinit var bgmReportViewModel: BgmReportViewModel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The cast throws if there is no parent fragment. Scoping the model to the parent lets the
    // stage change reach the parent.
    bgmReportViewModel =
      ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmReportViewModel::class.java)

    titleOB.setTextKey("BGM_prepare_sync_title")
    subtitle.setTextKey("BGM_prepare_sync_subtitle")
    confirmBtn.apply {
      text = Dictionary.get("Next_button")
      setOnClickListener {
        Segment.reportButton("next")
        val stage = Stage.SyncLoading
        // The IS_SYNC flag is attached to the stage's arguments before the stage is set, so the
        // loading stage receives it together with the change.
        stage.arguments = bundleOf("IS_SYNC" to true)
        bgmReportViewModel.setCurrentStage(stage)
      }
    }

    // The cancel button is hidden, leaving Next as the only action on this screen.
    AppUtils.hide(cancelBtn)
  }

  override fun getScreenName(): String {
    return "Bgm Sync Intro"
  }
}
