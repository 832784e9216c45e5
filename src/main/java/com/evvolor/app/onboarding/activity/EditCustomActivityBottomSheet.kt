/*
 * Shows a bottom sheet for renaming or deleting one custom activity, whose name arrives in the
 * arguments under SELECTED_ITEM_KEY. The field is pre-filled with that name, and the sheet uses
 * the parent fragment's shared AddCustomActivityViewModel for the duplicate check. Save checks the
 * trimmed input against every known name except the original, then replaces the original through
 * AddedCustomActivities. Delete removes the original without any check. Both buttons close the
 * sheet afterwards.
 */
package com.evvolor.app.onboarding.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText

class EditCustomActivityBottomSheet : AnalyticsBaseBottomSheet() {
    override fun getScreenName(): String {
        return "Onboarding Edit Custom Activity"
    }

    private lateinit var addedActivityViewModel: AddCustomActivityViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        View.inflate(context, R.layout.bottom_sheet_edit_custom_activity, view.findViewById(R.id.fragment_container))

        // Without this argument, the field stays empty and neither button gets a listener, so
        // tapping them does nothing.
        val activity = arguments?.getString(SELECTED_ITEM_KEY)
        if(activity != null) {
            requireView().findViewById<DictionaryEditText>(R.id.activityET).setText(activity)

            // The lateinit field is set only in this branch, and only the listeners set up in this
            // branch read it.
            addedActivityViewModel = ViewModelProvider(parentFragment!!).get(AddCustomActivityViewModel::class.java)

            val saveButton = requireView().findViewById<DictionaryButton>(R.id.save)
            saveButton.setOnClickListener {
                val textUnTrimmed = requireView().findViewById<DictionaryEditText>(R.id.activityET).text?.toString()
                val text = textUnTrimmed?.trim()
                val textField: TextInputLayout = requireView().findViewById(R.id.tilActivityLayout)
                val error = Dictionary.get("OB_pa_custom_activities_error")
                // The activity being edited is excluded from the duplicate check
                val invalid = text.isNullOrEmpty() || addedActivityViewModel.allActivities.value?.filter { it != activity }?.map { it.lowercase() }?.contains(text.lowercase())?:false
                // The filter drops exact matches before lowercasing, so editing "Rowing" and
                // saving "rowing" passes. Saving "Yoga" while a different entry reads "yoga"
                // fails.
                if(textField.validate(error, !invalid)) {
                    // Renaming is done as remove followed by add, and even unchanged text goes
                    // through both calls.
                    AddedCustomActivities.remove(activity)
                    AddedCustomActivities.add(text!!)
                    dismiss()
                }
            }

            val deleteBtn = requireView().findViewById<DictionaryButton>(R.id.deleteBtn)
            deleteBtn.setOnClickListener {
                // Deletion skips validation and removes the name exactly as it was passed in,
                // ignoring any edits in the field.
                AddedCustomActivities.remove(activity)
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Argument key under which callers must place the original activity name.
         */
        const val SELECTED_ITEM_KEY = "SELECTED_ITEM_KEY"
    }
}
