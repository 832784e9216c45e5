/*
 * Onboarding step for reporting body weight. The confirm button stores the picked metric value
 * through a WeightViewModel shared at activity scope. It then picks the next screen from the
 * selected domain and the BMI check, passing that screen code to nextSelected as the status.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.onboarding.fragments.base.OBBasePickerFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.weightlib.WeightHelper

class OBWeightPickerFragment : OBBasePickerFragment(PickerType.Weight) {

    private lateinit var viewModel: WeightViewModel

    private val WEIGHT_GOAL_SCREEN = 1
    private val TRANSITION_SCREEN = 2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments in the same activity get the same
        // WeightViewModel instance.
        viewModel = ViewModelProvider(requireActivity()).get(WeightViewModel::class.java)
        initViews()
    }

    private fun initViews() {
        setUiComponents(R.drawable.ic_ob_weight_icon, title = "OB_report_weight_title")

        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn).apply {
            setText(Dictionary.get("OB_report_weight_button"))
            setOnClickListener {
                viewModel.saveManualWeight(pickerByUnitView.getPickerValueInMetric())
                // Weight is saved before navigating. Only when the selected domain is Weight and a
                // healthy BMI has not been reached does the flow go to the goal screen (1); every
                // other case goes to the transition screen (2).
                val next = if (DomainOptions.selectedDomain == DomainOptions.Weight) {
                    if (WeightHelper.reachedHealthyBMI()) TRANSITION_SCREEN else WEIGHT_GOAL_SCREEN
                } else {
                    TRANSITION_SCREEN
                }
                nextSelected(next)
            }
        }
    }

    override fun getAppScreenName() = "Report Weight"

}
