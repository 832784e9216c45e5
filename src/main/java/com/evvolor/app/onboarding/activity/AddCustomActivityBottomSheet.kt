/*
 * Shows a bottom sheet where the user types a new custom activity name and saves it to
 * AddedCustomActivities. The sheet puts its layout inside the base sheet's container. It reads
 * existing names from the AddCustomActivityViewModel owned by the parent fragment. On save it
 * trims the input, shows the dictionary error through validate when the check fails, and otherwise
 * adds the name and closes.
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

class AddCustomActivityBottomSheet : AnalyticsBaseBottomSheet() {
    override fun getScreenName(): String {
        return "Onboarding Add Custom Activity"
    }

    private lateinit var addedActivityViewModel:AddCustomActivityViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is inflated into fragment_container inside the base sheet's view, not used as
        // the root view.
        View.inflate(context, R.layout.bottom_sheet_add_custom_activity, view.findViewById(R.id.fragment_container))

        // Using parentFragment as the owner makes this sheet share the parent's ViewModel
        // instance; the `!!` throws if the sheet is shown without a parent fragment.
        addedActivityViewModel = ViewModelProvider(parentFragment!!).get(AddCustomActivityViewModel::class.java)

        val saveButton = requireView().findViewById<DictionaryButton>(R.id.save)
        saveButton.setOnClickListener {
            val textUnTrimmed = requireView().findViewById<DictionaryEditText>(R.id.activityET).text?.toString()
            val text = textUnTrimmed?.trim()
            val textField: TextInputLayout = requireView().findViewById(R.id.tilActivityLayout)
            val error = Dictionary.get("OB_pa_custom_activities_error")
            // Empty names and case-insensitive duplicates are rejected
            val invalid = text.isNullOrEmpty() || addedActivityViewModel.allActivities.value?.map { it.lowercase() }?.contains(text.lowercase())?:false
            // If allActivities has no value yet, the duplicate test falls back to false, so only
            // emptiness can fail. For example, if the list holds "Rowing", the input "  rowing "
            // trims to "rowing" and fails.
            if(textField.validate(error, !invalid)) {
                // text cannot be null here, because a null or empty text already makes invalid
                // true.
                AddedCustomActivities.add(text!!)
                dismiss()
            }
        }
    }
}
