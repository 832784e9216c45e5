/*
 * Shows the user's health conditions in a list, opens a bottom sheet for adding one, and deletes a
 * tapped condition after a confirmation sheet. The fragment gets a ConditionsViewModel and refills
 * the adapter whenever adapterOnlySavedData emits. Deleting works in a set order: reset that data,
 * remove the condition, send to the server, then observe the result. Success calls save() and
 * closes the loading dialog. An error closes it and shows an error dialog.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.healthProfile.adapter.ConditionsAdapter
import com.evvolor.app.healthProfile.model.ConditionsData
import com.evvolor.app.healthProfile.model.ConditionsViewModel
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.app.ErrorDialog
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.core.utils.replacePlaceHolder

import evvolor.com.widgets.EvvolorImageView

class ConditionsFragment : Fragment(R.layout.conditions_fragment) {

    /**
     * Assigned in onViewCreated; openDeleteCondition reads it, so the adapter's click callback
     * must not fire before the view is created.
     */
    lateinit var conditionsViewModel: ConditionsViewModel
    /**
     * Kept here so that a later SUCCESS or ERROR emission can dismiss the dialog shown on LOADING;
     * it stays null until the first LOADING status.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter passes the tapped ConditionsData to this lambda, which starts the delete
        // confirmation.
        val adapter = ConditionsAdapter({
            openDeleteCondition(it)
        })
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter

        conditionsViewModel = ViewModelProvider(this).get(ConditionsViewModel::class.java)
        // A null list is ignored, so the adapter keeps its previous rows. The observer is tied to
        // viewLifecycleOwner.
        conditionsViewModel.adapterOnlySavedData.observe(viewLifecycleOwner, object : Observer<List<ConditionsData>> {
            override fun onChanged(data: List<ConditionsData>?) {
                if (data != null) {
                    adapter.setList(data)
                }
            }
        })

        requireView().findViewById<EvvolorImageView>(R.id.addConditionsBtn).setOnClickListener {
            AddConditionsBottomSheet().show(childFragmentManager, "AddConditionsBottomSheet")
        }
    }

    /**
     * Fills the confirmation template's placeholder with the condition's localized name, looked up
     * by data.key. The trailing lambda holds the deletion steps handed to the helper.
     */
    private fun openDeleteCondition(data: ConditionsData) {
        val message = Dictionary.get("Delete_health_condition_confirmation")
        val conditionName = Dictionary.get(data.key)
        val finalMessage = message.replacePlaceHolder(conditionName)
        BottomSheetHelpers.openSimpleBottomSheet(
            finalMessage,
            requireContext(),
            Dictionary.get("Delete_button"),
            Dictionary.get("Close_button"),
            "Delete Health Condition",
            "confirm delete",
            "cancel delete",
        ) {
            // save() runs only after the server reports SUCCESS, so a failed request never reaches
            // it.
            conditionsViewModel.resetAdapterOnlySavedData()
            conditionsViewModel.removeCondition(data)
            conditionsViewModel.sendDataToServer().observe(this, object : Observer<Resource<String>> {
                override fun onChanged(t: Resource<String>) {
                    when (t.status) {
                        Status.SUCCESS -> {
                            conditionsViewModel.save()
                            loadingDialog?.dismiss()
                        }
                        Status.ERROR -> {
                            loadingDialog?.dismiss()
                            // The message is converted with ErrorCodes.strErrorToInt; 7008 shows
                            // the connection dialog and any other value shows the general error.
                            if (ErrorCodes.strErrorToInt(t.message) == 7008) {
                                ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                            } else {
                                ErrorDialog.showGeneralError(requireActivity())
                            }
                        }
                        Status.LOADING -> {
                            // Each LOADING emission builds a new dialog and stores it in
                            // loadingDialog.
                            loadingDialog = EvvolorLoadingDialog(requireActivity())
                            loadingDialog?.show()
                        }
                    }
                }

            })
        }
    }
}
