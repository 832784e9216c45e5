/*
 * Shows the error screen after a glucose meter sync fails, offering a retry or a return to
 * pairing. Each button moves the flow by setting a new stage on the BgmReportViewModel it shares
 * with its parent fragment.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet.Stage
import com.evvolor.core.dictionary.Dictionary

import kotlinx.android.synthetic.main.fragment_pair_done_bgm.*

class BgmSyncFailed : AnalyticsFragment(R.layout.fragment_pair_done_bgm) {

  private lateinit var bgmReportViewModel: BgmReportViewModel

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The model is scoped to the parent fragment, so this fragment and the other stage fragments
    // share one instance. The cast throws if there is no parent fragment.
    bgmReportViewModel =
      ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmReportViewModel::class.java)

    // The error image and text keys replace this layout's default content.
    image1.setImageResource(R.drawable.ic_error_header)
    text2.setTextKey("BGM_syncing_error_title")
    doneSubtitle.setTextKey("BGM_syncing_error_subtitle")
    confirmBtn.apply {
      text = Dictionary.get("BGM_syncing_retry_button")
      setOnClickListener {
        Segment.reportButton("retry")
        // The retry tap is sent to Segment before the flow goes back to the loading stage.
        bgmReportViewModel.setCurrentStage(Stage.SyncLoading)
      }
    }

    cancelBtn.apply {
      text = Dictionary.get("BGM_syncing_retry_pair_button")
      // Unlike retry, this choice sends no analytics event.
      setOnClickListener {
        bgmReportViewModel.setCurrentStage(Stage.PairInstructions)
      }
    }

  }

  override fun getScreenName(): String {
    return "Bgm Sync Failed"
  }
}
