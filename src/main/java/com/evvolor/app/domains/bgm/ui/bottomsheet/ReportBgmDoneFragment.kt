/*
 * Shows the measurements of a finished report and lets the user close the sheet, edit a synced
 * entry or start another sync. The adapter, the screen reported to analytics and whether "sync
 * again" is visible all depend on one manual flag. Every action works by setting a stage on a view
 * model shared through the parent fragment.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

class ReportBgmDoneFragment : AnalyticsFragment(R.layout.fragment_done_bgm) {
    lateinit var bgmReportViewModel: BgmReportViewModel
    /**
     * There is no fixed screen name here, because the screen is reported from the list observer
     * depending on manual or synced mode.
     */
    override fun getScreenName(): Nothing? { return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bgmReportViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(BgmReportViewModel::class.java)
        // This is read once when the view is created. A null report counts as synced.
        val manual = bgmReportViewModel.currentBgmReport.value?.isManual == true
        bgmReportViewModel.currentBgmReportList.observe(viewLifecycleOwner) { bgmReportList ->

            if (manual) {
                // Every item must be a BgmItemAdpaterRow, otherwise the cast throws. Only the
                // measurement is passed to the adapter.
                view.findViewById<RecyclerView>(R.id.bgmMeasurements).adapter =
                    SimpleBgmAddItemsAdapter(bgmReportList.map { item ->
                        (item as BgmItemAdpaterRow).bgmMeasurement
                    })
                Segment.reportScreen("Bgm Manual Success")
            } else {
                Segment.reportScreen("Bgm Sync Success")
                // Tapping a synced row makes it the current report and switches the sheet to the
                // Edit stage.
                view.findViewById<RecyclerView>(R.id.bgmMeasurements).adapter =
                    BgmSyncAddItemsAdapter(bgmReportList) { bgmReport ->
                        bgmReportViewModel.currentBgmReport.value = bgmReport
                        bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Edit)
                    }
            }
        }

        view.findViewById<DictionaryButton>(R.id.doneBtn).setOnClickListener {
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Exit)
        }

        // "Sync again" appears only for synced reports.
        view.findViewById<DictionaryTextView>(R.id.btnSyncAgain).visibility =
            if (manual) View.GONE else View.VISIBLE
        view.findViewById<DictionaryTextView>(R.id.btnSyncAgain).setOnClickListener {
            Segment.reportButton("sync again")
            bgmReportViewModel.syncedBgmReports
            // Moving to SyncLoading hands control back to the sheet so it can start a new sync.
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.SyncLoading)
        }
    }
}
