/*
 * Edits the user's phone number and country dial code through a PhoneViewModel bound to a
 * data-binding layout. Save validates the input, then compares it with the values held in
 * UserEvvolor. Changed values are sent to the server, while unchanged values just close the sheet.
 * The server result LiveData drives a loading dialog, closes the sheet on success, or picks an
 * error dialog by code. The country field opens a CountryCodeBottomSheet that reports the chosen
 * code back through CountryCodeSelected.
 */
package com.evvolor.app.profile.phone

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.ErrorTypes
import com.evvolor.app.databinding.BottomSheetPhoneBinding
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.util.validate
import com.evvolor.app.util.ValidationHelper
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

@StabilityInferred(parameters = 0)
class PhoneBottomSheet : AnalyticsBaseBottomSheet(), CountryCodeBottomSheetListener {

    private lateinit var binding: BottomSheetPhoneBinding
    private lateinit var viewModel: PhoneViewModel
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun getScreenName(): String {
        return "Edit Phone"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflated with attachToRoot true into fragment_container, so this layout sits inside the
        // base sheet's own view.
        binding =
            BottomSheetPhoneBinding.inflate(
                LayoutInflater.from(context),
                view.findViewById(R.id.fragment_container), true
            )

        viewModel =
            ViewModelProvider(this)[PhoneViewModel::class.java]
        binding.setPhoneViewModel(viewModel)
        // The binding needs a lifecycle owner so that bound LiveData fields refresh the views.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.save.setOnClickListener { _ ->
            if (validate()) {
                // A request is sent only if the number or the country code differs from the stored
                // user values.
                if(viewModel.phone.value != UserEvvolor.getInstance().phoneUser ||
                    viewModel.countryPhone.value != UserEvvolor.getInstance().countryPhoneUser
                ){
                    viewModel.sendDataToServer()
                }
                else{
                    dismissAllowingStateLoss()
                }
            }
        }

        viewModel.resultServer.observe(this,
            object : Observer<Resource<String>> {
                override fun onChanged(phoneResource: Resource<String>?) {
                    when (phoneResource!!.status) {
                        Status.SUCCESS -> {
                            loadingDialog?.dismiss()
                            dismissAllowingStateLoss()
                        }
                        Status.ERROR -> {
                            loadingDialog?.dismiss()
                            // The error message is turned into a numeric code. Codes 7008 and 7019
                            // get dedicated dialogs, and any other code falls through to the
                            // general error.
                            when (ErrorCodes.strErrorToInt(phoneResource.message)) {
                                // No internet connection
                                7008 -> {
                                    ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                                }
                                // Phone number already in use
                                7019 -> {
                                    displayPhoneNotUniqueError()
                                }
                                else -> {
                                    ErrorDialog.showGeneralError(requireContext())
                                }
                            }
                        }
                        Status.LOADING -> {
                            // The reference is kept so that a later SUCCESS or ERROR can dismiss
                            // this dialog.
                            loadingDialog =
                                EvvolorLoadingDialog(
                                        requireActivity(),
                                        Dictionary.get("General_loading")
                                )
                            loadingDialog?.show()
                        }
                    }

                }
            })

        viewModel.countryPhone.observe(this,
            object : Observer<String> {
                override fun onChanged(t: String?) {
                    // Normalises the code to start with "+". For example, "44" becomes "+44",
                    // which fires this observer again, but it stops because the prefix is now
                    // present. A null value leaves the field unchanged.
                    if (t?.startsWith("+") == false) viewModel.countryPhone.value = "+$t"
                }
            })

        binding.countryET.setOnClickListener {
            val hashFragment = CountryCodeBottomSheet()
            // This sheet acts as the delegate, so the picker's selection returns to
            // CountryCodeSelected.
            hashFragment.delegate = this
            hashFragment.show(childFragmentManager, "CountryCodeBottomSheet")
        }
    }

    /**
     * Validates in two stages and shows any error inline on phoneLayout. An empty number fails
     * first, and the format check runs only if that passes.
     */
    fun validate(): Boolean {
        var valid = true

        if (TextUtils.isEmpty(binding.phoneET.text)) {
            valid = false
        }
        // Returning here keeps checkPhone from ever running on an empty number.
        if (!binding.phoneLayout.validate(isValid = valid)) {
            return false
        }

        val errorMessage = Dictionary.get("Phone_invalid_inline_error")
        // The format check uses both the number field and the country field, so the chosen country
        // code affects the result.
        valid =
            ValidationHelper.checkPhone(
                binding.phoneET,
                binding.countryET
            )

        return binding.phoneLayout.validate(
            errorMessage,
            valid
        )
    }

    private fun displayPhoneNotUniqueError() {
        ErrorDialog(
            requireContext(),
            ErrorTypes.INCORRECT,
            Dictionary.get("Phone_exists_error_title"),
            Dictionary.get("Phone_exists_error_text"),
            Dictionary.get("Ok_button")
        ).showDialog()
    }

    /**
     * Writes the dial code exactly as received into the country field; the picker dismisses itself
     * right after calling this.
     */
    override fun CountryCodeSelected(countryCode: String) {
        binding.countryET.setText(countryCode)
    }

}
