/*
 * Shows the onboarding screen that confirms a weight goal. It picks explanation text for the meals
 * path or the activity path. It reads the ideal weight saved by OBIdealWeightPickerFragment and
 * shows it in the user's chosen unit under a heading. Spans make the number and unit larger,
 * coloured and bold. The activity-scoped WeightGoalViewModel is fetched here but not used again in
 * this file.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.goal.WeightGoalViewModel
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.CustomTypefaceSpan
import com.evvolor.core.utils.roundString
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.weightLabel

class OBSetupGoalWeightGoalFragment : OBBaseFragment(R.layout.ob_weight_loss_goal_fragment) {
    override fun getScreenName(): String = ""
    override val hasOption = false
    private var weightGoalViewModel: WeightGoalViewModel? = null

    /**
     * Whatever delay the caller passes is replaced: 1 when Meals is the selected domain or
     * subdomain, otherwise 0.
     */
    override fun nextSelected(delay: Int) {
        super.nextSelected(
            if (DomainOptions.selectedSubdomain == DomainOptions.Meals || DomainOptions.selectedDomain == DomainOptions.Meals) 1 else 0
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments in the same activity get the same instance.
        weightGoalViewModel =
            ViewModelProvider(requireActivity()).get(WeightGoalViewModel::class.java)

        requireView().findViewById<DictionaryTextView>(R.id.expWeight)

            .apply {
                // isMeals() picks between the meals text and the activity text.
                setTextKey(
                    if (DomainOptions.isMeals()) {
                        "OB_weight_setgoal_explanation_meals"
                    } else {
                        "OB_weight_setgoal_explanation_pa"
                    }
                )
            }
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            setTextKey("OB_weight_setgoal_button")
        }
        (getScreenChoice(0F, OBIdealWeightPickerFragment::class.java.simpleName) as? Double)?.let {
            val sixPackText = Dictionary.get("OB_weight_summary_goal")
            // Converts the stored value into the selected unit, which is also the unit weightLabel
            // names.
            val convertedValue = convertWeightToSelectedMetric(it.toFloat())
            // The leading space separates the number from the unit label.
            val unitValue = " $weightLabel"
            // Used only to work out where the spans end. With a heading of length L, number "70"
            // and a 3-character unit " kg", it is L+5 long, so the end index L+6 is exactly the
            // length of combinedString2, which has the extra newline.
            val combinedString =
                "$sixPackText${convertedValue.roundString(0)}$unitValue"
            // The newline puts the number and unit on their own line under the heading.
            val combinedString2 =
                "$sixPackText\n${convertedValue.roundString(0)}$unitValue"
            val spannable = SpannableString(combinedString2)
            // Enlarges the text from the newline onwards, through the number and the unit.
            spannable.setSpan(
                RelativeSizeSpan(2.24f),
                sixPackText.length,
                combinedString.length + 1,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Same range as the size span, so only the number and unit are coloured.
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(requireContext(), R.color.primary_2_5)
                ),
                sixPackText.length,
                combinedString.length + 1,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Makes the same range bold by using the bundled bold font.
            spannable.setSpan(
                CustomTypefaceSpan(
                    ResourcesCompat.getFont(requireContext(), R.font.bold)
                ),
                sixPackText.length,
                combinedString.length + 1,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<DictionaryTextView>(R.id.recommendedWeightTime)
                .apply {
                    text = spannable
                }
        }
    }
}
