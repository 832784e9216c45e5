/*
 * Collects and checks the new password in the reset flow. validate() combines the password
 * validator's own check, a non-empty confirmation field and an exact match between the two. It
 * returns the confirmation text only when all three pass. Pressing done on the confirmation field
 * asks ResetPasswordActivity to continue, and mismatches and messages passed to displayError
 * appear in an ErrorDialog.
 */
package com.evvolor.app.onboarding.resetPassword

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.util.onDone
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.fragment_reset_new_password.*
import kotlinx.android.synthetic.main.password_validator_view.view.tilPasswordLayout

@StabilityInferred(parameters = 0)
class ResetNewPasswordFragment : ResetPasswordFragment(R.layout.fragment_reset_new_password) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        passwordValidator.tilPasswordLayout.hint =
            Dictionary.get("New_password_field")
        tilRePasswordLayoutSignUp.hint =
            Dictionary.get("Confirm_password_field")

        etConfirmPassword.onDone {
            (activity as ResetPasswordActivity).continueSelected()
        }
    }

    /**
     * All three checks are evaluated before deciding, so each field runs its own validation even
     * when another check fails.
     */
    override fun validate(): String? {
        val passwordValid =
            passwordValidator.isValid()
        val confirmPasswordValid = tilRePasswordLayoutSignUp.validate(
            isValid = !TextUtils.isEmpty(
                etConfirmPassword.text
            )
        )
        val passwordMatches = passwordsMatch()

        // The mismatch dialog appears only when both fields pass on their own, so it is not
        // stacked on field errors; for example, two valid entries "abc123!" and "abc124!" show the
        // dialog and return null.
        if (passwordValid && confirmPasswordValid && !passwordMatches) {
            val title = Dictionary.get("Forget_password_match_error_title")
            val message = Dictionary.get("Forget_password_match_error_text")
            ErrorDialog(requireContext(), ErrorTypes.GENERAL, title, message, Dictionary.get("Ok_button")).showDialog()
        }
        return if (passwordValid && passwordMatches && confirmPasswordValid) etConfirmPassword.text.toString() else null
    }

    override fun getContent() = Pair(
        Dictionary.get("Set_password_title"),
        ""
    )

    override fun hideError() {
        // intentionally do nothing here
    }

    /**
     * The message comes from the caller; only the dialog title is fixed here.
     */
    override fun displayError(errorMsg: String) {
        val title = Dictionary.get("Forget_password_similar_password_error_title")
        ErrorDialog(requireContext(), ErrorTypes.GENERAL, title, errorMsg, Dictionary.get("Ok_button")).showDialog()
    }

    /**
     * Exact, case-sensitive String comparison between the validator's password and the
     * confirmation text.
     */
    private fun passwordsMatch(): Boolean {
        val password =
            passwordValidator.getPassword()
        val confirmPassword =
            etConfirmPassword.text.toString()
        return password == confirmPassword
    }

    override fun getScreenName(): String {
        return "Reset Password New Password"
    }
}
