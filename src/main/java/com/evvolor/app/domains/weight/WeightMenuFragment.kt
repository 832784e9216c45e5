/*
 * Offers two ways to report a weight, manual entry or a scale. The choice is recorded by writing
 * the method flag and the next stage to the parent fragment's WeightViewModel.
 */
package com.evvolor.app.domains.weight

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.core.dictionary.DictionaryTextView

class WeightMenuFragment : AnalyticsFragment(R.layout.fragment_select_weight_activity) {
    override fun getScreenName(): String = "Weight Select Measurement Method"

    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument bundle or key counts as false and keeps the layout's default title.
        if (this.arguments?.getBoolean("REPORT_WEIGHT") == true) {
            this.requireView().findViewById<DictionaryTextView>(R.id.title)
                .setTextKey("Weight_report_rqeuired_label")
        }

        // Throws when the fragment has no parent fragment; the view model instance is shared with
        // that parent.
        weightViewModel = ViewModelProvider(this.parentFragment!!).get(WeightViewModel::class.java)

        view.findViewById<ConstraintLayout>(R.id.btnUpdateManual).setOnClickListener {
            // The flag is set before the stage, so observers of the stage, which are notified
            // synchronously on the main thread, already see the matching method.
            weightViewModel.isManualWeightSelected.value = true
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.ManualSelect
        }
        view.findViewById<ConstraintLayout>(R.id.btnSyncScale).setOnClickListener {
            weightViewModel.isManualWeightSelected.value = false
            weightViewModel.stages.value = ReportWeightMenuBottomSheet.Stage.Scale
        }
    }
}
