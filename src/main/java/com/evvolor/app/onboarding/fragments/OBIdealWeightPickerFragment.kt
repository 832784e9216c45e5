/*
 * Lets the user pick a goal weight during onboarding, optionally showing a recommended weight
 * beside the picker. The chosen value travels through the activity-scoped WeightGoalViewModel. The
 * confirm button puts the picker value in kilograms into newGoalInKG, and save later passes that
 * value to saveScreenChoice. When screenVariation is 2, the recommendation block is hidden and no
 * user observer is registered, so setRecommendationText is never called.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.goal.WeightGoalViewModel
import com.evvolor.app.onboarding.fragments.base.OBBasePickerFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.pickers.WeightGoalPicker
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.weightlib.isMetricUser

class OBIdealWeightPickerFragment : OBBasePickerFragment(OBBasePickerFragment.PickerType.WeightGoal) {

    private lateinit var weightGoalViewModel: WeightGoalViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.show(requireView().findViewById(R.id.recommendedWeightWrapper))
        AppUtils.show(requireView().findViewById(R.id.recommendedWeightLbl))

        // Variation 2 hides the whole wrapper, which also hides the label shown just above.
        if (screenVariation != 2) AppUtils.show(requireView().findViewById(R.id.recommendedWeightLblVal))
        else AppUtils.hide(requireView().findViewById(R.id.recommendedWeightWrapper))

        // Scoped to the activity, so other fragments of the same activity get this same instance
        // and its newGoalInKG.
        weightGoalViewModel = ViewModelProvider(requireActivity()).get(WeightGoalViewModel::class.java)

        setFragmentForWeight()
    }

    private fun setFragmentForWeight() {
        setUiComponents(
            icon = R.drawable.ob_ideal_weight_icon_xml,
            title = "OB_weight_goal_title"
        )

        // Tied to viewLifecycleOwner, so observing stops when this view is destroyed; each user
        // update recomputes the recommendation.
        if (screenVariation != 2) UserEvvolor.getUserEvvolorLiveData().observe(viewLifecycleOwner, object : Observer<UserEvvolor> {
            override fun onChanged(t: UserEvvolor) {
                // Falls back to 0f when the picker is not a WeightGoalPicker or has no metric
                // unit.
                val minWeight = (pickerByUnitView as? WeightGoalPicker)?.getMetricUnit()?.min ?: 0f
                val recommendation = weightGoalViewModel.getRecommendation(minWeight)

                setRecommendationText(recommendation.toString())
            }
        })

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            text = Dictionary.get("OB_weight_goal_button")
            setOnClickListener {
                // Set before nextSelected, so any later save sees this goal in kilograms.
                weightGoalViewModel.newGoalInKG.value = pickerByUnitView.getPickerValueInMetric()
                nextSelected()
            }
        }
    }

    private fun setRecommendationText(recommendation: String) {
        // For example, a recommendation of 70 for a metric user reads as 70 followed by the
        // Kg_label text.
        val lengthUnit = if (isMetricUser()) "Kg_label" else "Lb_label"
        val text = "$recommendation ${Dictionary.get(lengthUnit)}"
        requireView().findViewById<DictionaryTextView>(R.id.recommendedWeightLblVal).text = text
    }

    override fun save() {
        // If newGoalInKG is still null, nothing is passed on.
        weightGoalViewModel.newGoalInKG.value?.let { saveScreenChoice(it) }
    }

    override fun getAppScreenName(): String = "Weight goal"
}
