/*
 * Shows the waist page with a tip row and an add button that opens a centimetre/inch picker bottom
 * sheet, titled with a dictionary string. When the picker reports a result,
 * SuccessfulWaistReportBottomSheet opens with the reported value.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.waist.SuccessfulWaistReportBottomSheet
import com.evvolor.app.tips.DomainTips
import com.evvolor.app.tips.TipRow
import com.evvolor.app.tips.waist
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary

open class WaistPagerFragment : AnalyticsFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_pager_waist) {

    override fun getScreenName(): String = "Pager Waist"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Because of the safe call, a layout without addWaistBtn just gets no click handler
        // instead of failing.
        requireView().findViewById<LinearLayout>(R.id.addWaistBtn)?.setOnClickListener {
            Segment.reportButton( "add waist")
            openReportWeightMenuBottomSheet()
        }

        requireView().findViewById<TipRow>(R.id.waistTip)
            .setTipRow(DomainTips.waist(), childFragmentManager)
    }

    private fun openReportWeightMenuBottomSheet() {
        BottomSheetHelpers.openBottomSheetCmAndInchPicker(childFragmentManager,
            Dictionary.get("Circumference_picker_title", "Waist"),"waist",
            {
                // The success sheet receives the picker result's lastValue under the "value"
                // argument key. Both sheets are shown through childFragmentManager, so they belong
                // to this fragment.
                SuccessfulWaistReportBottomSheet().apply {
                    arguments = bundleOf("value" to it.lastValue)
                }.show(childFragmentManager, "waist");
            })
    }
}
