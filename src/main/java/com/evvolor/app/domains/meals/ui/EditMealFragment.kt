/*
 * Shows the chosen meal's summary with three actions, each of which only writes a new value to the
 * shared stage in EditMealViewModel: Select, Delete or Search. Both view models come from the
 * parent fragment's store, so stage and current meal are the same instances that the other steps
 * of the flow read and write. The name, icon and details label refresh whenever the shared values
 * change.
 */
package com.evvolor.app.domains.meals.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.domains.meals.ui.mealsSearch.EditMealViewModel
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.mealslibrary.models.Meal
import evvolor.com.widgets.EvvolorTextView

class EditMealFragment : AnalyticsFragment(R.layout.bottom_sheet_meal_take) {
    override fun getScreenName(): String {
        return "Edit Meal"
    }
    private lateinit var editMealViewModel: EditMealViewModel
    private lateinit var mealsDayViewModel: MealsDayViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the parent is missing or is not a ViewModelStoreOwner.
        editMealViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(EditMealViewModel::class.java)
        mealsDayViewModel =
            ViewModelProvider(parentFragment as ViewModelStoreOwner).get(MealsDayViewModel::class.java)


        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // requireView inside them has a view to return. The code assumes a non-null meal is
        // emitted.
        editMealViewModel.currentMeal.observe(viewLifecycleOwner, object : Observer<Meal> {
            override fun onChanged(t: Meal?) {
                requireView().findViewById<TextView>(R.id.mealName).text =
                    t!!.getMealType().text
                requireView().findViewById<ImageView>(R.id.mealImage)
                    .setImageResource(t.getMealType().iconRes)
            }
        })

        editMealViewModel.mealDetailsLabel.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                requireView().findViewById<EvvolorTextView>(R.id.mealInfo).text = t
            }
        })

        // No navigation happens here. Each button only sets a stage, and observers of stage act on
        // it; editMeal maps to Select and updateMeal maps to Search.
        requireView().findViewById<DictionaryButton>(R.id.editMeal).setOnClickListener {
            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.Select
        }

        requireView().findViewById<DictionaryButton>(R.id.removeMeal).setOnClickListener {
            // Delete opens the confirmation step, which deletes nothing until its own button is
            // pressed.
            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.Delete
        }

        requireView().findViewById<DictionaryButton>(R.id.updateMeal).setOnClickListener {
            editMealViewModel.stage.value = ReportMealBottomSheet.Stage.Search
        }
    }

}
