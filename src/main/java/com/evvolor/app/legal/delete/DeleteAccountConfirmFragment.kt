/*
 * First confirmation screen of the deletion flow, shown inside DeleteAccountBottomSheet. It moves
 * the flow only by writing to the shared stage value. Back returns to REASON, and confirm reports
 * an analytics event and then picks the next stage from feature and brand settings.
 */
package com.evvolor.app.legal.delete

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.BrandFeatures
import com.evvolor.app.features.DeleteAccountFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.settings.LogoutManager
import com.evvolor.app.settings.getSettingsTag
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

class DeleteAccountConfirmFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_delete_confirm) {

    override val bottomSheetName = "delete account approve"

    private lateinit var deleteAccountViewModel: DeleteAccountViewModel
    private lateinit var logoutManager: LogoutManager

    override fun getSegmentTag(): ArrayList<String> {
        return getSettingsTag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if this screen is not hosted as a child of a fragment that owns a view
        // model store. The cast is what makes the stage written here the same value the sheet
        // observes.
        val vmOwner = parentFragment as ViewModelStoreOwner
        deleteAccountViewModel = ViewModelProvider(vmOwner).get(DeleteAccountViewModel::class.java)
        logoutManager = ViewModelProvider(requireActivity()).get(LogoutManager::class.java)
        initView()
    }

    private fun initView() {
        handleConfirmButtons()
        requireView().findViewById<EvvolorImageView>(R.id.back).setOnClickListener {
            deleteAccountViewModel.stages.value = DeleteAccountBottomSheet.Stage.REASON
        }
    }

    private fun handleConfirmButtons() {
        requireView().findViewById<DictionaryTextView>(R.id.confirmDelete).setOnClickListener {
            AnalyticsUtils.reportButton(
                "approve delete account",
                requireView().findViewById<DictionaryTextView>(R.id.confirmDelete).text.toString(),
                getSegmentTag()
            )
            // Extra confirmation is checked before SSO. With extra confirmation off and SSO on,
            // the stage becomes SSO and the sheet opens the authorize page. With both off, it goes
            // straight to DELETE, which signs out.
            deleteAccountViewModel.stages.value =
                if (DeleteAccountFeature.ExtraConfirmation.isFeatureAvailable()) {
                    DeleteAccountBottomSheet.Stage.EXTRA_CONFIRM
                } else {
                    if (BrandFeatures.isUsingSSO(requireContext())) {
                        DeleteAccountBottomSheet.Stage.SSO
                    } else {
                        DeleteAccountBottomSheet.Stage.DELETE
                    }
                }
        }
    }
}
