/*
 * Lets the user pick a weight by hand, saves the picker's metric value through the WeightViewModel
 * shared with the parent sheet, then moves that sheet to the Done stage. A REPORT_WEIGHT argument
 * only changes the title text.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
class ManualWeightSelectFragment : AnalyticsFragment(R.layout.fragment_weight_picker) {

    /**
     * Obtained from the parent fragment's store, so it is the bottom sheet's instance and the
     * stage change reaches it.
     */
    private lateinit var weightViewModel : WeightViewModel

    override fun getScreenName() = "Weight Manual"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weightViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(WeightViewModel::class.java)

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
            .setOnClickListener {
                // The value is read when confirm is tapped, not on each picker change.
                val newWeight = requireView().findViewById<WeightPicker>(R.id.weightPicker).getPickerValueInMetric()

                weightViewModel.saveManualWeight(newWeight)

                // The stage is set after saving, so the Done screen reads the stored weight.
                weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Done
            }

        // Missing arguments or a false flag keep the layout's default title.
        if (arguments?.getBoolean("REPORT_WEIGHT") == true) {
            requireView().findViewById<DictionaryTextView>(R.id.title).setTextKey("Weight_report_rqeuired_label")
        }
    }

}
