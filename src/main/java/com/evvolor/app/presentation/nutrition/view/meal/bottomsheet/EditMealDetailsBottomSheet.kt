/*
 * Runs a multi-step editor for a meal's type, date and time inside one bottom sheet. Editable
 * copies are seeded from the activity-scoped ReportMealViewModel into a sheet-scoped
 * EditMealDetailsViewModel. Child pages only change its stage, and the stage observer here swaps
 * the shown page, dismisses the sheet, or commits. On Done the copies are written back to the
 * report view model and updateMealDetails runs before the sheet closes.
 */
package com.evvolor.app.presentation.nutrition.view.meal.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.presentation.nutrition.viewmodel.meal.EditMealDetailsViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.ReportMealViewModel
import com.evvolor.app.util.bottomSheet.fragments.DatePickerFragment
import com.evvolor.app.util.bottomSheet.fragments.TimePickerFragment
import java.util.ArrayList
import java.util.Date
import evvolor.com.widgets.EvvolorImageView

class EditMealDetailsBottomSheet : AnalyticsBaseBottomSheet() {

    /**
     * Scoped to the activity, so this is the same instance the reporting screens hold: the sheet
     * reads the meal from it and writes results back into it.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[ReportMealViewModel::class.java]
    }

    /**
     * Scoped to this sheet; child pages resolve it through their parent fragment, so they share
     * one stage and one set of edited values with it.
     */
    private val editViewModel by lazy {
        ViewModelProvider(this)[EditMealDetailsViewModel::class.java]
    }

    override fun getSegmentTag(): ArrayList<String>? {
            // If reading the report view model throws, the nutrition tag is used, just as for a
            // non-Foodie report.
            return try {
                if (viewModel.isFoodieReport()) { FoodieFeature.segmentTag } else {
                    NutritionDomainFragment.segmentTag
                }
            } catch (ex: Exception) {
                NutritionDomainFragment.segmentTag
            }
        }

    override val bottomSheetName: String
        get() = "edit meal"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds the editable copies before the stage observer is set up, so the first page shown
        // reads the meal's current values.
        // On recreation the sheet-scoped view model still holds the edits in progress, so it is
        // only seeded when it has no values yet.
        if (savedInstanceState == null ||
            (editViewModel.date == null && editViewModel.time == null && editViewModel.type == null)
        ) {
            initData()
        }

        // Details, Type, Time and Date each replace the shown page, Cancel closes without writing
        // anything, and Done commits the edits.
        editViewModel.observeStage(viewLifecycleOwner) {
            when (it) {
                EditMealDetailsViewModel.Stage.Details -> replaceFragment(EditMealDetailsFragment())
                EditMealDetailsViewModel.Stage.Type -> handleType()
                EditMealDetailsViewModel.Stage.Time -> handleTime()
                EditMealDetailsViewModel.Stage.Date -> handleDate()
                EditMealDetailsViewModel.Stage.Cancel -> dismiss()
                EditMealDetailsViewModel.Stage.Done -> handleSuccessEdit()
                else -> { }
            }
        }

        // On the details page close the sheet, otherwise go back to the details page
        view.findViewById<EvvolorImageView>(R.id.close).setOnClickListener {
            if (editViewModel.stage == EditMealDetailsViewModel.Stage.Details) {
                dismiss()
            } else {
                editViewModel.stage = EditMealDetailsViewModel.Stage.Details
            }
        }
    }

    private fun initData() {
        // Date and time are both seeded from the same meal date; the pickers then change them
        // apart, and handleSuccessEdit writes them back through separate date-only and time-only
        // setters.
        editViewModel.date = viewModel.getMealDate()
        editViewModel.time = viewModel.getMealDate()
        editViewModel.type = viewModel.getMealType()
    }

    private fun handleType() {
        replaceFragment(MealTypeFragment())
    }

    /**
     * The picker starts from the current date copy, and its callback changes only that copy, so
     * nothing reaches the report view model until Done.
     */
    private fun handleDate() {
        replaceFragment(
            DatePickerFragment(
                editViewModel.date,
                "Edit_meal_date_title",
            ) { calendar ->
                editViewModel.date = calendar
            }
        )
    }

    /**
     * Type, date and time are all written before updateMealDetails so the update sees the new
     * values. A null date or time falls back to the current moment. The type goes in by ordinal,
     * so the third enum constant is passed as 2.
     */
    private fun handleSuccessEdit() {
        editViewModel.type?.let {
            viewModel.setMealType(it.ordinal)
        }
        viewModel.setMealDateOnly(editViewModel.date ?: Date())
        viewModel.setMealTimeOnly(editViewModel.time ?: Date())
        viewModel.updateMealDetails()
        // Unlike the Cancel and close paths, which call dismiss() with its defaults, this path
        // passes reportDismiss = false.
        dismiss(reportDismiss = false)
    }

    private fun handleTime() {
        replaceFragment(
            TimePickerFragment(
                editViewModel.time,
                "Edit_meal_time_title",
            ) { calendar ->
                editViewModel.time = calendar
            }
        )
    }
}
