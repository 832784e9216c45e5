/*
 * Shows the details of the parent's current BGM report in a bottom sheet and lets the user delete
 * or edit it. Both actions go through a BgmReportViewModel shared with the parent fragment. Delete
 * asks for confirmation, removes the reading on the server, then removes it locally, then sets the
 * stage to Exit. Edit only sets the stage to Edit. The details are filled once in onViewCreated
 * from the report's value at that moment and are not refreshed if it changes later.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.domains.bgm.model.BgmReportViewModel
import com.evvolor.app.domains.bgm.model.MeasureTypeDictionary
import com.evvolor.app.domains.bgm.model.getInRange
import com.evvolor.app.domains.bgm.model.text
import com.evvolor.app.lib.ErrorCodes
import com.evvolor.app.loading.EvvolorLoadingDialog
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.BottomSheetHelpers
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils

@StabilityInferred(parameters = 0)
class BgmEditDeleteFragment: BaseBottomSheetFragment(R.layout.bottom_sheet_bg_edit_delete) {

    /**
     * Created anew for each confirmed delete and dismissed on either success or error; it stays
     * null until the first delete.
     */
    private var loadingDialog: EvvolorLoadingDialog? = null
    override fun getScreenName() = "Bgm Edit Delete"

    private lateinit var bgmReportViewModel : BgmReportViewModel




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the parent fragment, so the report and stage are shared with it;
        // parentFragment!! throws if this sheet is not hosted inside another fragment.
        bgmReportViewModel = ViewModelProvider(parentFragment!!)[BgmReportViewModel::class.java]

        // With no current report, the labels keep their layout text and the delete button stays
        // enabled.
        val bgmReport = bgmReportViewModel.currentBgmReport.value
        if(bgmReport != null) {


            requireView().findViewById<DictionaryTextView>(R.id.timeValue).text=
                Utils.timeFormat(Utils.convertServerStringToDate(bgmReport.measureTime, true))

            requireView().findViewById<DictionaryTextView>(R.id.momentValue).text = MeasureTypeDictionary.getText(bgmReport.measureType)
            requireView().findViewById<DictionaryTextView>(R.id.levelValue).text =  BgmHelpers.getBgmWithLabel(bgmReport.bgmMeasure.toFloat())

            requireView().findViewById<DictionaryTextView>(R.id.momentValue).text = MeasureType.getByValue(bgmReport.measureType).text

            requireView().findViewById<DictionaryTextView>(R.id.rangeValue).backgroundTintList =
                 requireContext().getColorStateList(bgmReport.getInRange().color)

            requireView().findViewById<DictionaryTextView>(R.id.rangeValue).text=
                Dictionary.get(bgmReport.getInRange().text)

            // Only manually entered readings can be deleted; any other reading gets a disabled
            // delete button.
            if(!bgmReport.isManual) {
                requireView().findViewById<DictionaryButton>(R.id.deleteBtn).isEnabled = false
            }

        }

        this.requireView().findViewById<DictionaryButton>(R.id.deleteBtn)!!.setOnClickListener {

            BottomSheetHelpers.openSimpleBottomSheet(
                    text = Dictionary.get("BMG_delete_title"),
                    requireParentFragment().requireContext(),
                    confirmText = Dictionary.get("Delete_confirmation_button"),
                    cancel = Dictionary.get("Deletion_cancel_button"),
                    screenName = "Bgm Confirm Delete",
                    confirmSegment = "confirm delete",
                    cancelSegment = "cancel delete"
            )
            {
               // Read again when the confirmation block runs, so it acts on the report that is
               // current at that moment.
               val bgmMeasurement = bgmReportViewModel.currentBgmReport.value
                if(bgmMeasurement != null) {

                    loadingDialog = EvvolorLoadingDialog(requireActivity())
                    loadingDialog!!.show()
                    // Observed with the view's lifecycle, so updates stop arriving once this
                    // sheet's view is destroyed.
                    bgmReportViewModel.deleteBGServer(bgmMeasurement).observe(
                            viewLifecycleOwner) { data ->
                        when (data.status) {
                            // The local copy is removed only after the server succeeds, so a
                            // failed request leaves the reading in place.
                            Status.SUCCESS -> {
                                loadingDialog?.dismiss()
                                bgmReportViewModel.deleteLocalBG(bgmMeasurement)
                                bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Exit)
                            }

                            Status.ERROR -> {
                                loadingDialog?.dismiss()
                                // Error code 7008 gets the connection dialog; any other error
                                // message gets the general dialog.
                                if (ErrorCodes.strErrorToInt(data.message) == 7008) {
                                    ErrorDialog.showInternetConnectionErrorDialog(requireActivity())
                                } else {
                                    ErrorDialog.showGeneralError(requireActivity())
                                }
                            }

                            else -> {}
                        }
                    }
                }

            }
        }


        this.requireView().findViewById<DictionaryButton>(R.id.editBtn)!!.setOnClickListener {

            // Only switches the shared stage to Edit; no report data is touched here.
            bgmReportViewModel.setCurrentStage(ReportBgmMenuBottomSheet.Stage.Edit)
        }

    }
}
