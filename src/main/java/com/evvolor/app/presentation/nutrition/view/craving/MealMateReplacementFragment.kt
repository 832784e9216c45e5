/*
 * Shows a craving beside its suggested replacement, with the chosen nutrient's value and icon for
 * each, the serving text and the suggestion's explanation. It takes the CravingsSearchViewModel
 * from its parent fragment and redraws whenever selectedReplacement emits. The new option button
 * asks the view model for another suggestion, and the done button sets the stage to Done, which
 * MealMateBottomSheet's observer reacts to by dismissing.
 */
package com.evvolor.app.presentation.nutrition.view.craving

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.viewmodel.craving.CravingsSearchViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorTextView

@StabilityInferred(parameters = 0)
class MealMateReplacementFragment: BaseBottomSheetFragment(R.layout.fragment_meal_mate_replacement) {
    override fun getScreenName(): String = "Meal Mate Replacement"

    private lateinit var cravingsSearchViewModel: CravingsSearchViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Casting the parent fragment shares the host's view model instance; with no parent
        // fragment, this cast throws.
        cravingsSearchViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner)[CravingsSearchViewModel::class.java]

        // Runs on each new replacement. The craving is read at that moment rather than observed,
        // so a change to the craving alone does not redraw.
        cravingsSearchViewModel.selectedReplacement.observe(viewLifecycleOwner, Observer { suggestion ->
            val selectedCraving = cravingsSearchViewModel.selectedCraving.value

            // Without a selected craving, the whole view is left as it was.
            if (selectedCraving != null) {
                // Maps the view model's displayedNutritionData key to an option that supplies a
                // server key, a dictionary key and an icon. A null option skips the nutrient row.
                val displayedNutrientMateOption = CravingsSearchViewModel.NutritionDataOptions.getByDisplayKey(cravingsSearchViewModel.displayedNutritionData)

                // Set Craving leading text
                requireView().findViewById<EvvolorTextView>(R.id.foodNameCraving).text = selectedCraving.name

                // Set Replacement leading text
                requireView().findViewById<EvvolorTextView>(R.id.foodNameRep).text = suggestion.name

                // Each value is the nutritionData entry under the option's server key, followed by
                // the dictionary text for the option's key.
                if (displayedNutrientMateOption != null) {
                    // Calories top text
                    requireView().findViewById<TextView>(R.id.caloriesCraving).text =
                        "${selectedCraving.nutritionData[displayedNutrientMateOption.serverKey]} ${Dictionary.get(displayedNutrientMateOption.key, "sugar")}"
                    requireView().findViewById<TextView>(R.id.caloriesRep).text =
                        "${suggestion.nutritionData[displayedNutrientMateOption.serverKey]} ${Dictionary.get(displayedNutrientMateOption.key, "sugar")}"

                    // Set Calories top icon
                    val icon = ContextCompat.getDrawable(requireContext(), displayedNutrientMateOption.icon)
                    // The same drawable instance is set as the start drawable on both the craving
                    // and replacement views.
                    requireView().findViewById<EvvolorTextView>(R.id.caloriesCraving).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                    requireView().findViewById<EvvolorTextView>(R.id.caloriesRep).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                }

                // Set per serving
                cravingsSearchViewModel.selectedServing?.let {
                    // Both labels use the same key and serving. With no selected serving, they
                    // keep their previous text.
                    requireView().findViewById<DictionaryTextView>(R.id.perCraving).setTextKey("Meal_mate_per", it)
                    requireView().findViewById<DictionaryTextView>(R.id.perRep).setTextKey("Meal_mate_per", it)
                }

                // Explanation
                requireView().findViewById<EvvolorTextView>(R.id.explanation).text = suggestion.suggestionContent
            }
        })

        // Click handlers are set once here, outside the observer, so they do not pile up on each
        // redraw.
        val newOptionBtn = requireView().findViewById<DictionaryButton>(R.id.newOption)
        newOptionBtn.setOnClickListener {
            // Any new value the view model posts to selectedReplacement is drawn by the observer
            // above.
            cravingsSearchViewModel.nextReplacement()
        }

        val doneBtn = requireView().findViewById<DictionaryButton>(R.id.doneBtn)
        doneBtn.setOnClickListener {
            // The stage observer in MealMateBottomSheet dismisses the sheet when it sees Done.
            cravingsSearchViewModel.currentStage.value = CravingsSearchViewModel.Stage.Done
        }
    }
}
