/*
 * Onboarding step for entering a ZIP code. A text watcher keeps the confirm button enabled only
 * while the input length is within bounds, and any stored zip is prefilled. Save writes the text
 * to the user object and cache. nextSelected turns one specific server error into a field error.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.R
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.validate
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.NotEmptyOr

class OBZipFragment : OBBaseFragment(com.abbott.adc.freestyle.mfs.us.R.layout.fragment_ob_zip) {
    override val hasOption: Boolean
        get() = false
    override val hasNext: Boolean
        get() = true

    /**
     * Inclusive bounds on the input length, used by the text watcher.
     */
    val MINIMUM_NUM_VAL = 5
    val MAXIMUM_NUM_VAL = 10

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
            ?.apply {
                // Starts disabled; only the text watcher enables it.
                setEnabled(false)
                setTextKey("OB_zip_next_button")
            }
        requireView().findViewById<DictionaryEditText>(R.id.zipET).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // A length of 5 to 10 enables confirm and validates with isValid true. Outside
                // that range confirm is disabled. stayActive keeps isValid true for short input
                // such as 4 characters and sets it false for long input such as 11.
                if ((MINIMUM_NUM_VAL .. MAXIMUM_NUM_VAL).contains(s.toString().length)) {
                    requireView().findViewById<TextInputLayout>(R.id.tilzip)?.validate(text = Dictionary.get("OB_zip_error"), isValid = true, disableToggle = true)
                    requireView().findViewById<DictionaryButton>(R.id.confirmBtn)?.isEnabled = true
                }else {
                    val stayActive = s.toString().length <= MAXIMUM_NUM_VAL
                    requireView().findViewById<TextInputLayout>(R.id.tilzip)?.validate(text = null, isValid = stayActive)
                    requireView().findViewById<DictionaryButton>(R.id.confirmBtn)?.isEnabled = false
                }
            }
        })

        // The watcher is registered first, so setting the saved zip here runs afterTextChanged and
        // sets the button state. This only runs when a zip is stored and NotEmptyOr yields a
        // value.
        UserEvvolor.getInstance().zipCode?.NotEmptyOr()?.let { value ->
            requireView().findViewById<DictionaryEditText>(R.id.zipET).setText(value)
        }

    }

    override fun save() {
        // Stores the raw text as typed, without trimming.
        UserEvvolor.getInstance().zipCode = requireView().findViewById<DictionaryEditText>(R.id.zipET).text.toString()
        UserEvvolor.saveToCache()
    }

    override fun nextSelected(status: Int) {
        super.nextSelected(status, true) { callback ->
            var handled = false
            // Returns true only for an error status whose message converts to code 7039, and then
            // marks the zip field invalid with the error text. Any other result returns false.
            if (callback.status == Status.ERROR && ErrorCodes.strErrorToInt(callback.message) == 7039) {
                handled = true

                val isRequired = false

                requireView().findViewById<TextInputLayout>(R.id.tilzip)?.validate(text = Dictionary.get("OB_zip_error"), isValid = isRequired)
            }

            handled
        }
    }
    override fun getScreenName() = "User zip"
}
