/*
 * Lets the user edit their first and last name in a bottom sheet and saves the change through
 * FullNameViewModel. Tapping save first checks both fields inline. If both names match the values
 * already held by UserEvvolor, the sheet just closes; otherwise the view model sends them to the
 * server. The screen then reacts to resultServer: it shows a loading dialog while waiting, closes
 * on success, and shows an error dialog on failure.
 */
package com.evvolor.app.profile.fullName

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.databinding.BottomSheetFullNameBinding
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.util.ValidationHelper
import com.evvolor.app.util.validate
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status

class FullNameBottomSheet : AnalyticsBaseBottomSheet() {
    private lateinit var binding: BottomSheetFullNameBinding
    private lateinit var viewModel: FullNameViewModel
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because attachToParent is true, the layout is added inside fragment_container of the
        // sheet's own view rather than replacing it.
        binding = BottomSheetFullNameBinding.inflate(LayoutInflater.from(context),
            view.findViewById<ViewGroup>(R.id.fragment_container), true)
        // Scoping to this fragment keeps the typed names across configuration changes.
        viewModel = ViewModelProvider(this)[FullNameViewModel::class.java]
        binding.setFullNameViewModel(viewModel)
        // The layout's LiveData bindings only refresh once a lifecycle owner is set.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.save.setOnClickListener {
            if (validate()) {
                // If nothing changed, no request is sent; for example, leaving "Ann" and "Lee"
                // untouched just closes the sheet.
                if (viewModel.firstName.value == UserEvvolor.getInstance().getfNameUser() &&
                    viewModel.lastName.value == UserEvvolor.getInstance().getlNameUser()) {
                    dismissAllowingStateLoss()
                } else {
                    viewModel.sendDataToServer()
                }
            }
        }

        // Each LOADING creates a new dialog and replaces the stored reference, and SUCCESS and
        // ERROR dismiss whichever dialog is stored at that moment.
        viewModel.resultServer.observe(this, object : Observer<Resource<String>> {
            override fun onChanged(it: Resource<String>) {
                when (it.status) {
                    Status.LOADING -> {
                        loadingDialog = EvvolorLoadingDialog(requireActivity(), Dictionary.get("General_loading")!!)
                        loadingDialog!!.show()
                    }
                    Status.SUCCESS -> {
                        loadingDialog?.dismiss()
                        dismissAllowingStateLoss()
                    }
                    // On error the sheet stays open, so the user can edit and tap save again.
                    Status.ERROR -> {
                        loadingDialog?.dismiss()
                        // 7008 signals a missing internet connection
                        if (ErrorCodes.strErrorToInt(it.message) == 7008) {
                            ErrorDialog.showInternetConnectionErrorDialog(requireContext())
                        } else {
                            ErrorDialog.showGeneralError(requireContext())
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Each field is first checked for emptiness, and its format is checked only when it is not
     * empty, so each field shows at most one inline error. Both fields are evaluated before they
     * are combined, so both can show errors at the same time. The view model's null check is
     * applied last.
     */
    fun validate(): Boolean {
        var validateFirstName = binding.tilFirstNameLayout.validate(isValid = !binding.firstNameET.text.isNullOrEmpty())
        if (validateFirstName) {
            validateFirstName = binding.tilFirstNameLayout.validate(Dictionary.get("First_name_invalid_inline_error"),
                ValidationHelper.validateFirstName(binding.firstNameET))
        }
        var validateLastName = binding.tilLastNameLayout.validate(isValid = !binding.lastNameET.text.isNullOrEmpty())
        if (validateLastName) {
            validateLastName = binding.tilLastNameLayout.validate(Dictionary.get("Last_name_invalid_inline_error"),
                ValidationHelper.validateLastName(binding.lastNameET))
        }
        validateFirstName = validateFirstName && validateLastName
        validateFirstName = validateFirstName && viewModel.validate()
        return validateFirstName
    }

    override fun getScreenName() = "Edit Name"

}
