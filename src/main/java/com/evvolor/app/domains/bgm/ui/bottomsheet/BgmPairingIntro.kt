/*
 * Shows the intro stage of BGM pairing inside the report flow. Its only action is confirm, which
 * moves the shared BgmReportViewModel, owned by the parent fragment, to the BluetoothPermission
 * stage.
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
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

@StabilityInferred(parameters = 0)
class BgmPairingIntro : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_bgm_pairing_intro) {

    private lateinit var bgmReportViewModel : BgmReportViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parentFragment!! call throws unless this screen sits inside a parent fragment.
        bgmReportViewModel = ViewModelProvider(parentFragment!!).get(BgmReportViewModel::class.java)

        val confirmBtn = requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
        confirmBtn.setText(Dictionary.get("BGM_pair"))
        confirmBtn.setOnClickListener {
            Segment.reportButton("next")
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.BluetoothPermission)
        }

        val cancelBtn = requireView().findViewById<DictionaryButton>(R.id.cancelBtn)
        // The shared layout has a cancel button, but this stage hides it, so confirm is the only
        // way forward.
        AppUtils.hide(cancelBtn)
    }

    override fun getScreenName(): String {
        return "Bgm Pairing Intro"
    }
}
