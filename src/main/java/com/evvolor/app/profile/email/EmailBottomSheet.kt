/*
 * Lets the user edit their email in a bottom sheet. It inflates its binding into the base sheet's
 * fragment container and validates the field when Save is tapped. If the value differs from the
 * cached user email, it asks EmailViewModel to send it. The view model's resultServer stream then
 * drives the UI: loading shows a progress dialog, success closes the sheet, and an error closes
 * the dialog and shows one chosen by error code. Since validation runs before any request, an
 * empty or malformed address is never sent.
 */
package com.evvolor.app.profile.email

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.databinding.BottomSheetEmailBinding
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.util.validate
import com.evvolor.app.util.ValidationHelper
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Status

class EmailBottomSheet : AnalyticsBaseBottomSheet() {
    private lateinit var binding: BottomSheetEmailBinding
    private var loadingDialog: EvvolorLoadingDialog? = null
    private lateinit var viewModel: EmailViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The last argument is true, so the binding's root is attached as a child of the container
        // inside the sheet's own layout.
        binding = BottomSheetEmailBinding
            .inflate(
                LayoutInflater.from(context),
                view.findViewById(R.id.fragment_container),
                true
            )
        viewModel = ViewModelProvider(this)[EmailViewModel::class.java]
        binding.setEmailViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner

        // When the email is the same as the cached one, no request is made and the sheet just
        // closes.
        binding.save.setOnClickListener {
            if (validate()) {
                if (viewModel.email.value != UserEvvolor.getInstance().email)
                    viewModel.sendDataToServer()
                else
                    this@EmailBottomSheet.dismissAllowingStateLoss()
            }
        }

        viewModel.resultServer.observe(this@EmailBottomSheet) {
            when (it.status) {
                Status.SUCCESS -> {
                    loadingDialog?.dismiss()
                    this@EmailBottomSheet.dismissAllowingStateLoss()
                }

                Status.ERROR -> {
                    loadingDialog?.dismiss()
                    // The error message is parsed into a numeric code. Any code without its own
                    // dialog falls through to the general error dialog.
                    when (ErrorCodes.strErrorToInt(it.message)) {
                        7008 -> {
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        }

                        7018 -> {
                            displayEmailNotUniqueError()
                        }

                        else -> {
                            ErrorDialog.showGeneralError(requireContext())
                        }
                    }
                }

                Status.LOADING -> {
                    // Each loading event creates a new dialog, and the field keeps only the latest
                    // one, which is the one a later success or error dismisses.
                    loadingDialog = EvvolorLoadingDialog(
                        requireActivity(),
                        Dictionary.get("General_loading")
                    )
                    loadingDialog?.show()
                }

                else -> {}
            }
        }
    }

    /**
     * Because && short-circuits, the format check with its invalid-email message runs only after
     * the field is known to be non-empty.
     */
    fun validate() = binding.tilEmailLayout.validate(isValid = !TextUtils.isEmpty(binding.emailET.text)) &&
            binding.tilEmailLayout.validate(
                Dictionary.get("Email_invalid_inline_error"),
                !ValidationHelper.checkEmailError(binding.emailET)
            )

    private fun displayEmailNotUniqueError() =
        ErrorDialog(
            requireContext(),
            ErrorTypes.INCORRECT,
            Dictionary.get("Email_exists_error_title"),
            Dictionary.get("Email_exists_error_text"),
            Dictionary.get("Ok_button")
        ).showDialog()

    override fun getScreenName() = "Edit Email"
}
