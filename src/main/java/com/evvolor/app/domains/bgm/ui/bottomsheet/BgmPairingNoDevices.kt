/*
 * Shows the no-devices screen of the pairing flow. Its confirm button, labelled from the
 * dictionary, reports a retry and sends the shared stage back to PairLoading, while the cancel
 * button is hidden. The stage is changed on the BgmReportViewModel owned by the parent fragment
 * rather than by this screen.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

@StabilityInferred(parameters = 0)
class BgmPairingNoDevices : AnalyticsFragment(R.layout.fragment_bgm_pairing_no_devices) {

    private lateinit var bgmReportViewModel: BgmReportViewModel

    override fun getScreenName(): String =
        "Bgm No Devices"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires a parent fragment; getting the view model from its store yields the instance
        // shared with other children of that parent, so the stage set here reaches them.
        val viewModelParent = parentFragment as ViewModelStoreOwner

        bgmReportViewModel = ViewModelProvider(viewModelParent).get(BgmReportViewModel::class.java)

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            text = Dictionary.get("BGM_search_retry")
            setOnClickListener {
                Segment.reportButton("retry")
                bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.PairLoading)
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.cancelBtn).apply {
            AppUtils.hide(this)
        }
    }

}
