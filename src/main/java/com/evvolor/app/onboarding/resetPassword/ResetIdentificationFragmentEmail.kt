/*
 * Reset-password step where the user enters the account email. validate checks the field and
 * returns the lowercased address, or null when a check fails. Pressing done on the keyboard asks
 * the hosting ResetPasswordActivity to continue. displayError marks the field invalid without a
 * message and shows a dialog with the given text, and hideError clears the field's invalid state.
 */
package com.evvolor.app.onboarding.resetPassword

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.util.onDone
import com.evvolor.app.util.validate
import com.evvolor.app.util.ValidationHelper
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryEditText
import kotlin.Pair

class ResetIdentificationFragmentEmail: ResetPasswordFragment(R.layout.fragment_reset_identification_email) {
    override fun getScreenName(): String {
        return "Reset Password Email"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires a ResetPasswordActivity host; any other activity throws
        // ClassCastException.
        requireView().findViewById<DictionaryEditText>(R.id.identificationET).onDone { (activity as ResetPasswordActivity).continueSelected() }        }

    override fun validate(): String? {
        // && short-circuits, so the format check and its Email_invalid_inline_error message run
        // only once the field is non-empty. An empty field gets only the first check's result.
        val isDataValidate = requireView().findViewById<TextInputLayout>(R.id.tilIdentificationLayout).validate(isValid = !TextUtils.isEmpty(requireView().findViewById<DictionaryEditText>(R.id.identificationET).text)) && requireView().findViewById<TextInputLayout>(R.id.tilIdentificationLayout).validate(Dictionary.get("Email_invalid_inline_error"), !ValidationHelper.checkEmailError(requireView().findViewById<DictionaryEditText>(R.id.identificationET)))
        return if (isDataValidate) requireView().findViewById<DictionaryEditText>(R.id.identificationET).text.toString().lowercase() else null
    }

    override fun getContent(): Pair<String, String> {
        val title = Dictionary.get("Enter_email_title")
        val subTitle = Dictionary.get("Enter_email_subtitle")
        return Pair(title, subTitle)
    }

    override fun displayError(errorMsg: String) {
        requireView().findViewById<TextInputLayout>(R.id.tilIdentificationLayout).validate(null, false)
        val title = Dictionary.get("Forget_password_user_not_found_error_title")
        val buttonText = Dictionary.get("Ok_button")
        ErrorDialog(requireContext(), ErrorTypes.PERMISSION, title,  errorMsg, buttonText).showDialog()
    }

    override fun hideError() {
        requireView().findViewById<TextInputLayout>(R.id.tilIdentificationLayout).validate(null, true)
    }

}
