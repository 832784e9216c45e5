/*
 * Reset-password step where the user picks email or text message as the delivery method. Two
 * SelectableOptionItems act as a radio pair: their click listeners keep at most one selected, and
 * validate reads that selection state from the views. validate returns the method code or null,
 * and it shows its own error text for a missing choice, so displayError and hideError do nothing.
 */
package com.evvolor.app.onboarding.resetPassword

import android.os.Bundle
import android.view.View
import com.evvolor.app.R
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import kotlin.Pair

class ChooseResetMethodFragment: ResetPasswordFragment(R.layout.fragment_select_method) {

    override fun getScreenName(): String {
       return "Reset Password Select Method"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SelectableOptionItem>(R.id.email).setData(Dictionary.get("Email_label"), R.drawable.ic_send_email)
        requireView().findViewById<SelectableOptionItem>(R.id.sms).setData(Dictionary.get("Text_message_label"), R.drawable.ic_send_sms)
        // Clicking one option selects it and clears the other; the sms listener below mirrors
        // this.
        requireView().findViewById<SelectableOptionItem>(R.id.email).setOnClickListener {
            requireView().findViewById<SelectableOptionItem>(R.id.email).isSelected = true
            requireView().findViewById<SelectableOptionItem>(R.id.sms).isSelected = false
        }
        requireView().findViewById<SelectableOptionItem>(R.id.sms).setOnClickListener {
            requireView().findViewById<SelectableOptionItem>(R.id.email).isSelected = false
            requireView().findViewById<SelectableOptionItem>(R.id.sms).isSelected = true
        }
    }
    override fun displayError(errorMsg: String) {}
    override fun hideError() {}

    override fun validate(): String? {
        val isEmailOptionSelected = requireView().findViewById<SelectableOptionItem>(R.id.email).isSelected
        val isTextOptionSelected = requireView().findViewById<SelectableOptionItem>(R.id.sms).isSelected
        val hasValidationSucceeds = isEmailOptionSelected || isTextOptionSelected
        requireView().findViewById<SelectableOptionItem>(R.id.email).setValid(hasValidationSucceeds)
        requireView().findViewById<SelectableOptionItem>(R.id.sms).setValid(hasValidationSucceeds)
        // INVISIBLE rather than GONE keeps the error text's space, so the layout doesn't shift
        // when the error appears.
        requireView().findViewById<DictionaryTextView>(R.id.optionsError).visibility = if (hasValidationSucceeds) View.INVISIBLE else View.VISIBLE
        // Example: with nothing selected, both items are marked invalid and the result is null;
        // with sms selected, the result is "PHONE". Email is checked first, so it would win if
        // both were set.
        return when {
            !hasValidationSucceeds -> null
            isEmailOptionSelected -> "EMAIL"
            else -> "PHONE"
        }
    }

    override fun getContent(): Pair<String, String>{
        val title = Dictionary.get("Reset_password_title")
        val subTitle = Dictionary.get("Reset_password_subtitle")
        return Pair(title, subTitle)
    }

}
