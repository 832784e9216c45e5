/*
 * A bottom sheet that runs the meal-reporting flow from one Stage value held in EditMealViewModel.
 * Each stage either swaps a child fragment into the sheet, opens a time picker, hands off to
 * AddMealsActivity or dismisses the sheet. On view creation it reads the starting stage and meal
 * from its arguments, starts observing the stage, then seeds the stage, current meal and food
 * list. Confirming a time stores it and moves to Search, which launches the search activity with
 * the current meal and closes the sheet.
 */
package com.evvolor.app.domains.meals.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.domains.meals.ui.mealsSearch.AddMealsActivity
import com.evvolor.app.domains.meals.ui.mealsSearch.EditMealViewModel
import com.evvolor.app.uilib.BaseBottomSheet
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.models.Meal
import java.util.Calendar
import java.util.Date

class ReportMealBottomSheet : BaseBottomSheet() {

    private var initialStage = Stage.Select
    private var meal: Meal? = Meal()

    private lateinit var addMealViewModel: EditMealViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed stage argument falls back to Select, and a missing meal
        // becomes an empty Meal(), so meal is non-null from here on.
        initialStage = arguments?.getSerializable("MEAL_INITIAL_STAGE") as? Stage ?: Stage.Select
        meal = arguments?.getParcelable<Meal>("MEAL_CURRENT_MEAL") ?: Meal()

        // Scoped to this sheet, so its stage and meal live as long as the sheet does.
        addMealViewModel = ViewModelProvider(this).get(EditMealViewModel::class.java)
        addMealViewModel.stage.observe(viewLifecycleOwner) {
            when (it) {
                Stage.Select -> replaceFragment(MealTypeSelectFragment())
                Stage.Edit -> replaceFragment(EditMealFragment())
                Stage.ChooseTime -> chooseTime()
                Stage.Delete -> replaceFragment(DeleteMealFragment())
                Stage.None -> dismiss()
                Stage.Search -> openSearchActivity()
            }
        }
        // Set only after the observer is registered, so the observer receives initialStage and
        // opens the first fragment or action from it.
        addMealViewModel.stage.value = initialStage
        meal?.let {
            addMealViewModel.currentMeal.value = it
            addMealViewModel.currentFoods.value = it.foodItems.toMutableList()
        }
    }
    private fun chooseTime() {
        // Keep the meal's day but take the current time of day
        val datetime = meal?.date?.let {
            // Example: a meal dated the 5th at 08:00, picked at 14:30, gives the 5th at 14:30;
            // seconds and milliseconds stay as parsed.
            val nowDate = Calendar.getInstance()
            val selectedDate = Calendar.getInstance()
            selectedDate.time = Utils.convertServerStringToDate(it)
            selectedDate[Calendar.HOUR_OF_DAY] = nowDate[Calendar.HOUR_OF_DAY]
            selectedDate[Calendar.MINUTE] = nowDate[Calendar.MINUTE]
            selectedDate.time
        }
        // Prefers reportedFor, parsed with the extra true flag, and otherwise uses the adjusted
        // meal time; it is null when the meal has neither.
        val maxDate = meal?.reportedFor?.let {
            Utils.convertServerStringToDate(it, true)
        } ?: datetime
        BottomSheetHelpers.openBottomSheetTimePicker(
            childFragmentManager,
            maxDate,
            null,
            addMealViewModel.currentMeal.value?.date.isNullOrEmpty(),
            Triple(true, "Future_meal_error_title", "Future_meal_error_text"),
            "Meal Report Time Selection",
            false,
            onTimeCanceledListener
        ) {
           // Setting Stage.Search makes the observer call openSearchActivity, which closes this
           // sheet.
           addMealViewModel.setTime(it)
            addMealViewModel.stage.value = Stage.Search
        }
    }

    private fun openSearchActivity() {
        val intent = Intent(requireContext(), AddMealsActivity::class.java)
        // AddMealsActivity reads this extra under the same MEAL_EXTRA key to seed its own view
        // model.
        intent.putExtra(MEAL_EXTRA, addMealViewModel.currentMeal.value)
        (activity as? EvvolorActivity)?.successfulResultLauncher?.launch(intent)
        // The sheet is dismissed even when the host is not a EvvolorActivity or has no launcher.
        dismiss()
    }

    private fun replaceFragment(frag: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, frag).commit()
    }
    /**
     * Cancelling closes the sheet only when the flow started at ChooseTime; otherwise the current
     * child fragment stays shown.
     */
    private val onTimeCanceledListener = {
        if (initialStage == Stage.ChooseTime)
            dismiss()
    }

    enum class Stage {
        None,
        Select,
        Edit,
        ChooseTime,
        Delete,
        Search,
    }

    companion object {
        /**
         * Shared intent-extra key between this sheet and AddMealsActivity.
         */
        val MEAL_EXTRA = "MEAL_EXTRA"
    }
}
