/*
 * Completes BGM pairing by showing the paired device's name, starting a connection that returns
 * synced measurements, and storing them with their sequence numbers. Both ViewModels are scoped to
 * the parent fragment, so the pairing state and the report stage are shared with it. The user's
 * registration date, when known, is passed to the parsing step. The confirm button moves the
 * shared stage to SyncInstructions.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.bgmconnection.viewmodel.BgmConnectionNewViewModel
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logger.Logger

@StabilityInferred(parameters = 0)
class BgmPairDoneFragment : AnalyticsFragment(R.layout.fragment_pair_done_bgm) {

    private lateinit var bgmConnectionViewModel: BgmConnectionNewViewModel
    private lateinit var bgmReportViewModel: BgmReportViewModel
    override fun getScreenName() = "Bgm Pair Done"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        bgmConnectionViewModel =  ViewModelProvider(parentFragment!!)[BgmConnectionNewViewModel::class.java]
        bgmReportViewModel = ViewModelProvider(parentFragment!!)[BgmReportViewModel::class.java]

        // Refreshes the device name each time the paired device changes, for as long as the view
        // exists.
        bgmConnectionViewModel.pairedDevice.observe(viewLifecycleOwner){
            requireView().findViewById<DictionaryTextView>(R.id.text2).text = it.device.name
        }

        // A null result is only logged, and nothing is saved.
        bgmConnectionViewModel.connect { result ->
          Logger.d(screenName,"Sync Success")

            val measurements = result

            if (measurements != null) {

                // Null when the user has no stored registration date; otherwise it is converted to
                // a Date before parsing.
                val userRegisterDate = when (val dateRegisDate = UserEvvolor.getInstance().dateRegisDate){
                    null -> null
                    else -> AppUtils.toDate(dateRegisDate)
                }
                // Yields a sequence number and the parsed readings; the sequence number may be
                // null and the list may be empty.
                val (sequenceNumber, bgMeasurements) = bgmReportViewModel.parseSyncedMeasurements(measurements, userRegisterDate)

                // Save latest sequence
                if (bgMeasurements.isNotEmpty()) {
                    // The last parsed reading's externalId is taken as the latest sequence; the
                    // pair is saved only when both numbers exist.
                    val latestSequence = bgMeasurements.last().externalId?.toInt()

                    if (sequenceNumber != null && latestSequence != null) {
                        BgmConnectionNewViewModel.saveLatestSequence(latestSequence , sequenceNumber)
                    }
                    // Readings are saved even when no sequence number came back.
                    bgmReportViewModel.saveBgMeasurements(bgMeasurements, sequenceNumber)
                }
            } else {
               Log.d(screenName, "BGM CONNECT FAILED")
            }
        }

        // Sets the button label, and on click reports a sync event before changing the stage.
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).let {
            it.setOnClickListener {
                Segment.reportButton("sync")
                bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.SyncInstructions)
            }
            it.text = Dictionary.get("BGM_sync")
        }

    }

}
