/*
 * Shows a bottom sheet that lists health conditions to add and sends the choice to the server. Its
 * layout is inflated into the base sheet's fragment_container, and the list comes from a
 * ConditionsViewModel scoped to the parent fragment. Pressing save marks the saved conditions as
 * selected and posts them; on success the view model saves and the sheet closes, and on failure an
 * error dialog appears.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.ErrorDialog
import com.evvolor.app.R
import com.evvolor.app.healthProfile.adapter.AddConditionsAdapter
import com.evvolor.app.healthProfile.model.ConditionsViewModel
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.resource.Status

class AddConditionsBottomSheet: AnalyticsBaseBottomSheet() {

    private lateinit var addConditionsViewModel: ConditionsViewModel
    private var loadingDialog: EvvolorLoadingDialog? = null

    override fun getScreenName(): String {
        return "Health Conditions"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        View.inflate(
            context,
            R.layout.bottom_sheet_add_conditions,
            view.findViewById(R.id.fragment_container)
        )
        val adapter = AddConditionsAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = adapter

        // parentFragment!! throws if the sheet has no parent fragment; using it as the owner
        // shares the parent's view model instead of creating a new one.
        addConditionsViewModel = ViewModelProvider(parentFragment!!).get(ConditionsViewModel::class.java)
        addConditionsViewModel.adapterData.observe(viewLifecycleOwner) {
            // Null values are skipped, so the adapter keeps its current list.
            if (it != null)
                adapter.setList(it)
        }
        // Asks the view model to build the list, which the observer above pushes into the adapter.
        addConditionsViewModel.initAdapterData()

        requireView().findViewById<DictionaryButton>(R.id.save).setOnClickListener {
            addConditionsViewModel.markSavedConditionsAsSelectedInAdapterData()
            sendDataToServer()
        }
    }

    fun sendDataToServer() {
        // The status of each emitted resource drives the UI: LOADING shows a loading dialog, and
        // then SUCCESS or ERROR dismisses it.
        addConditionsViewModel.sendDataToServer().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // On success the view model's save runs before the sheet is dismissed.
                    addConditionsViewModel.save()
                    loadingDialog?.dismiss()
                    dismissAllowingStateLoss()
                }
                Status.ERROR -> {
                    loadingDialog?.dismiss()
                    // The error message is turned into an integer code; 7008 shows the
                    // internet-connection dialog and any other value shows the general error.
                    val code = ErrorCodes.strErrorToInt(it.message)
                    when (code) {
                        7008 -> {
                            ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                        }
                        else -> {
                            ErrorDialog.showGeneralError(requireActivity())
                        }
                    }
                }
                Status.LOADING -> {
                    // Stored in loadingDialog so that the later SUCCESS or ERROR branch can
                    // dismiss it.
                    loadingDialog = EvvolorLoadingDialog(requireActivity()).also { it.show() }
                }
            }
        }
    }
}
