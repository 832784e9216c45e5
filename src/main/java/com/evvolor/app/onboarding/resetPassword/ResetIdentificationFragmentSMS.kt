/*
 * Reset-password step where the user enters a phone number through a PhoneWithPrefixView. The view
 * starts with an empty number and "+" plus the getCountryCode result as its prefix. This fragment
 * is the view's listener, so finishing editing asks the hosting ResetPasswordActivity to continue.
 * validate returns the combined number without "+" signs, or null when the view reports it
 * invalid. displayError and hideError toggle the view's error state, and displayError also shows a
 * dialog.
 */
package com.evvolor.app.onboarding.resetPassword

import android.os.Bundle
import android.view.View
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.R
import com.evvolor.app.profile.phone.PhoneWithPrefix
import com.evvolor.app.profile.phone.PhoneWithPrefixView
import com.evvolor.app.profile.phone.PhoneWithPrefixViewListener
import com.evvolor.app.util.ValidationHelper
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.getCountryCode
import kotlin.Pair

class ResetIdentificationFragmentSMS: ResetPasswordFragment(R.layout.fragment_reset_identification_sms), PhoneWithPrefixViewListener {

    override fun getScreenName(): String {
        return "Reset Password SMS"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countryCode = getCountryCode()
        val prefix = PhoneWithPrefix("", "+$countryCode")
        requireView().findViewById<PhoneWithPrefixView>(R.id.phoneViewLayout).initCustomView(childFragmentManager, prefix, this)
    }

    override fun validate(): String? {
        val isDataValidate =
            requireView().findViewById<PhoneWithPrefixView>(R.id.phoneViewLayout).validate()
        val dataPhone = requireView().findViewById<PhoneWithPrefixView>(R.id.phoneViewLayout).getData()
        // getData is read even when the view is invalid, but its value is used only on success.
        // replace drops every "+", so a result like "+15550100" from getUserPhone becomes
        // "15550100".
        val phone = if (isDataValidate) ValidationHelper.getUserPhone(
            dataPhone.phoneNumber,
            dataPhone.prefix
        ).replace("+", "")
        else null
        return phone
    }

    override fun getContent(): Pair<String, String> {
        val title = Dictionary.get("Enter_phone_title")
        val subTitle = Dictionary.get("Enter_phone_subtitle")
        return Pair(title, subTitle)
    }

    override fun displayError(errorMsg: String) {
        requireView().findViewById<PhoneWithPrefixView>(R.id.phoneViewLayout).showHidePhoneLayoutError(null, false)
        val title = Dictionary.get("Forget_password_user_not_found_error_title")
        val buttonText = Dictionary.get("Ok_button")
        ErrorDialog(requireContext(), ErrorTypes.PERMISSION, title,  errorMsg, buttonText).showDialog()
    }

    override fun hideError() {
        requireView().findViewById<PhoneWithPrefixView>(R.id.phoneViewLayout).showHidePhoneLayoutError(null, true)
    }

    /**
     * The cast requires a ResetPasswordActivity host; any other activity throws
     * ClassCastException.
     */
    override fun onPhoneDoneEditing() {
        (activity as ResetPasswordActivity).continueSelected()
    }

}
