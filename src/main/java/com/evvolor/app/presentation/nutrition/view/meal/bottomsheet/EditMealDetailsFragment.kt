/*
 * Shows the details page of the edit-meal sheet. It fills the date, time and type fields from the
 * shared EditMealDetailsViewModel and turns each tap into a stage change that the parent sheet
 * acts on. It does not change any meal values itself.
 */
package com.evvolor.app.presentation.nutrition.view.meal.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.viewmodel.meal.EditMealDetailsViewModel
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.setDate
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import java.util.Date

class EditMealDetailsFragment :
    BaseBottomSheetFragment(com.abbott.adc.freestyle.mfs.us.R.layout.bottom_sheet_edit_foodie_meal_details) {

    private val editViewModel by lazy {
        // Resolves the same instance the parent EditMealDetailsBottomSheet created for itself.
        // This requires the fragment to be hosted as a child of that sheet, because the cast fails
        // when there is no parent fragment.
        ViewModelProvider(parentFragment as ViewModelStoreOwner)[EditMealDetailsViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields are filled on every view creation. Returning to Details after a picker builds
        // a new fragment, so it shows the updated values. A null date shows the current moment.
        view.findViewById<DictionaryEditText>(R.id.etTime).setText(editViewModel.timeFormat)
        view.findViewById<DictionaryEditText>(R.id.etType).setText(editViewModel.type?.text)
        view.findViewById<DictionaryEditText>(R.id.etDate).setDate(editViewModel.date ?: Date())
        // The safe cast yields null when the parent is not an AnalyticsBaseBottomSheet, and then a
        // null tag reaches the analytics calls.
        val segmentTag = (parentFragment as? AnalyticsBaseBottomSheet)?.segmentTag

        view.findViewById<DictionaryEditText>(R.id.etTime).setOnClickListener {
            // The tap is reported with the field's hint as its label before the stage changes, and
            // the parent then swaps in the picker.
            AnalyticsUtils.reportButton("Time", view.findViewById<TextInputLayout>(R.id.tilTime).hint.toString(), segmentTag)
            editViewModel.stage = EditMealDetailsViewModel.Stage.Time
        }

        view.findViewById<DictionaryEditText>(R.id.etType).setOnClickListener {
            AnalyticsUtils.reportButton("Type", view.findViewById<TextInputLayout>(R.id.tilType).hint.toString(), segmentTag)
            editViewModel.stage = EditMealDetailsViewModel.Stage.Type
        }
        view.findViewById<DictionaryEditText>(R.id.etDate).setOnClickListener {
            AnalyticsUtils.reportButton("Date", view.findViewById<TextInputLayout>(R.id.tilDate).hint.toString(), segmentTag)
            editViewModel.stage = EditMealDetailsViewModel.Stage.Date
        }
        view.findViewById<DictionaryButton>(R.id.saveButton).apply {
            this.segmentTag = segmentTag
            // Save only moves to Done. The parent sheet writes the values back and closes.
            setOnClickListener { editViewModel.stage = EditMealDetailsViewModel.Stage.Done }
        }
    }
}
