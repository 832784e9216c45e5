/*
 * Lets the user pick a meal type from five labelled options and hands the choice to an
 * EditMealViewModel shared with the parent fragment. onViewCreated pairs each option view with its
 * Type, sets line limits, gets the view model and attaches click listeners. A click then stores
 * the type and moves the stage on to choosing a time.
 */
package com.evvolor.app.domains.meals.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R
import com.evvolor.app.domains.meals.ui.ReportMealBottomSheet.Stage
import com.evvolor.app.domains.meals.ui.mealsSearch.EditMealViewModel
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum.Type
import com.evvolor.core.dictionary.DictionaryTextView

class MealTypeSelectFragment : AnalyticsFragment(R.layout.fragment_select_meal) {
    private lateinit var options: List<Pair<DictionaryTextView, Type>>
    private lateinit var addMealViewModel: EditMealViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        options = listOf(
            Pair(requireView().findViewById(R.id.optionBreakfast), Type.Breakfast),
            Pair(requireView().findViewById(R.id.optionLunch), Type.Lunch),
            Pair(requireView().findViewById(R.id.optionDinner), Type.Dinner),
            Pair(requireView().findViewById(R.id.optionSnack), Type.Snack),
            Pair(requireView().findViewById(R.id.optionDrink), Type.Drink)
        )

        // Multi-word labels may wrap onto a second line
        options.forEach {
            it.first.maxLines = if (it.first.text.contains(" ")) 2 else 1
        }

        // Scoping to the parent fragment returns the same instance the parent holds, so the
        // selection is visible outside this fragment; the !! throws if this fragment is not nested
        // inside another.
        addMealViewModel = ViewModelProvider(parentFragment!!)[EditMealViewModel::class.java]

        options.forEach { option ->
            option.first.setOnClickListener {
                handleMealOptionSelected(option.second)
            }
        }
    }

    private fun handleMealOptionSelected(type: Type) {
        addMealViewModel.setMealType(type)
        addMealViewModel.stage.value = Stage.ChooseTime
    }

    override fun getScreenName(): String = "Meal Type Selection"
}
