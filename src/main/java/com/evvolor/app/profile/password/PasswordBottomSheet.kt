/*
 * Shows a bottom sheet where the user changes their password. When the view is created, it
 * inflates the form into the parent's container, binds it to EditPasswordViewModel and sets the
 * hints from Dictionary. Tapping save runs validate, and only a fully valid form triggers the
 * request. The observed server result then drives the UI: LOADING shows a loading dialog, SUCCESS
 * closes it and the sheet, and ERROR closes it and picks an error dialog based on the error code.
 */
package com.evvolor.app.profile.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.databinding.BottomSheetPasswordBinding
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.onboarding.passwordValidator.PasswordValidation
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status

/**
 * A [BottomSheetDialogFragment] to edit the user's password.
 *
 */
class PasswordBottomSheet : AnalyticsBaseBottomSheet() {

    /**
     * Assigned in onViewCreated, and validate and isNewPasswordValid read it, so they must not run
     * before then or the lateinit access throws.
     */
    private lateinit var binding: BottomSheetPasswordBinding
    private lateinit var viewModel: EditPasswordViewModel
    /**
     * Stays null until the first LOADING result, so the ?. calls in the SUCCESS and ERROR branches
     * skip dismissal when no dialog was shown.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun getScreenName() = "Edit Password"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflate 'this' layout to the Container of the parent layout
        val rootView = view.findViewById<ViewGroup>(R.id.fragment_container)
        // With attachToRoot set to true, the inflated form is added directly inside
        // fragment_container.
        binding = BottomSheetPasswordBinding.inflate(LayoutInflater.from(context), rootView, true)

        // DataBinding
        viewModel = ViewModelProvider(this)[EditPasswordViewModel::class.java]
        binding.setPasswordViewModel(viewModel)
        // Without a lifecycle owner, data-bound LiveData fields would not push updates to the
        // views.
        binding.lifecycleOwner = viewLifecycleOwner

        // Set Hints
        binding.tilCurrentPassword.hint = Dictionary.get("Current_password_field")
        binding.tilNewPassword.hint = Dictionary.get("New_password_field")
        binding.tilConfirmPassword.hint = Dictionary.get("Confirm_password_field")

        // Save button
        binding.save.setOnClickListener {
            // Validation stops at the first failing check, so at most one field's error is updated
            // per tap, and nothing is sent until all checks pass.
            if (validate()) {
                viewModel.sendDataToServer()
            }
        }
        viewModel.resultServer.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    loadingDialog?.dismiss()
                    // Using dismissAllowingStateLoss lets the sheet close even if the result
                    // arrives after the fragment's state was saved.
                    dismissAllowingStateLoss()
                }

                Status.ERROR -> {
                    loadingDialog?.dismiss()

                    // The error message is converted to an int code: 7008 shows the connection
                    // error dialog, 7033 shows the already-used-password dialog, and any other
                    // value, including one that cannot be matched, shows the general error.
                    when (ErrorCodes.strErrorToInt(resource.message)) {
                        7008 -> ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                        7033 -> displayLastPasswordNotAllowed()
                        else -> ErrorDialog.showGeneralError(requireContext())
                    }
                }

                Status.LOADING -> {
                    // Stored so that a later SUCCESS or ERROR result can dismiss this dialog.
                    loadingDialog = EvvolorLoadingDialog(
                        requireActivity(),
                        message = Dictionary.get("General_loading")
                    ).apply { show() }
                }

                else -> {}
            }
        }
    }

    /**
     * Check the current state of the form to validate if:
     * - Current password is not empty.
     * - New password is not empty.
     * - Confirm password is not empty.
     * - New password differs from the current password.
     * - New password meets the requirements.
     * - New password and confirm password match.
     */
    fun validate(): Boolean {
        // Current password is empty
        var isCurrentPasswordValid = binding.etCurrentPassword.text.toString().isNotEmpty()
        // Each check passes its result to the layout's validate helper and then returns early on
        // failure, so later checks assume the earlier ones passed.
        binding.tilCurrentPassword.validate(isValid = isCurrentPasswordValid)
        if (!isCurrentPasswordValid) return false

        // New password is empty
        var isNewPasswordValid = binding.etNewPassword.text.toString().isNotEmpty()
        binding.tilNewPassword.validate(isValid = isNewPasswordValid)
        if (!isNewPasswordValid) return false

        // Confirm password is empty
        var isConfirmPasswordValid = binding.etConfirmPassword.text.toString().isNotEmpty()
        binding.tilConfirmPassword.validate(isValid = isConfirmPasswordValid)
        if (!isConfirmPasswordValid) return false

        // New password is equal to the current password
        isNewPasswordValid =
            binding.etCurrentPassword.text.toString() != binding.etNewPassword.text.toString()
        binding.tilNewPassword.validate(
            text = Dictionary.get("New_password_match_old_password_inline_error"),
            isValid = isNewPasswordValid
        )
        if (!isNewPasswordValid) return false

        // New password meets the requirements
        isNewPasswordValid = isNewPasswordValid()
        binding.tilNewPassword.validate(
            text = Dictionary.get("New_password_invalid_inline_error"),
            isValid = isNewPasswordValid
        )
        if (!isNewPasswordValid) return false

        // New password and confirm password match
        isConfirmPasswordValid =
            binding.etNewPassword.text.toString() == binding.etConfirmPassword.text.toString()
        binding.tilConfirmPassword.validate(
            text = Dictionary.get("Confirm_password_not_match_new_password_inline_error"),
            isValid = isConfirmPasswordValid
        )
        if (!isConfirmPasswordValid) return false

        return true
    }

    private fun isNewPasswordValid(): Boolean {
        // run sets the password on a fresh PasswordValidation and returns the result of isValid()
        // as its own value.
        return PasswordValidation().run {
            password = binding.etNewPassword.text.toString()
            isValid()
        }
    }

    /**
     * Called only for error code 7033, and all of the dialog's title, text and button come from
     * Dictionary.
     */
    private fun displayLastPasswordNotAllowed() {
        ErrorDialog(
            requireContext(),
            ErrorTypes.INCORRECT,
            Dictionary.get("Password_already_used_error_title"),
            Dictionary.get("Password_already_used_error_text"),
            Dictionary.get("Ok_button"),
        ).showDialog()
    }
}
