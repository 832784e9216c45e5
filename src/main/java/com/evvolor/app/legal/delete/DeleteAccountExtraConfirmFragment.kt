/*
 * Final confirmation screen of the deletion flow, hosted in DeleteAccountBottomSheet and reached
 * from the first confirm screen when extra confirmation is on. Each button only sets the shared
 * stage. Confirm sets DELETE, which makes the sheet sign out; cancel sets DONE, which closes the
 * sheet; and back sets CONFIRM.
 */
package com.evvolor.app.legal.delete

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.settings.getSettingsTag
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

class DeleteAccountExtraConfirmFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_delete_extra_confirm) {

    override val bottomSheetName = "final approve delete account"

    private lateinit var deleteAccountViewModel: DeleteAccountViewModel

    override fun getSegmentTag(): ArrayList<String> {
        return getSettingsTag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the same parent-scoped view model the sheet observes, and the cast fails if this
        // fragment has no parent.
        val vmOwner = parentFragment as ViewModelStoreOwner
        deleteAccountViewModel = ViewModelProvider(vmOwner).get(DeleteAccountViewModel::class.java)

        requireView().findViewById<DictionaryTextView>(R.id.confirmDelete)
            .setOnClickListener {
                // The event is reported before the stage is set, because setting DELETE runs the
                // sign-out synchronously in the sheet's observer.
                AnalyticsUtils.reportButton(
                    "final approve delete account",
                    requireView().findViewById<DictionaryTextView>(R.id.confirmDelete).text.toString(),
                    getSegmentTag()
                )
                // Unlike the first confirm screen, this does not branch on SSO and always goes to
                // DELETE.
                deleteAccountViewModel.stages.value = DeleteAccountBottomSheet.Stage.DELETE
            }

        requireView().findViewById<DictionaryButton>(R.id.cancel_action)
            .setOnClickListener {
                AnalyticsUtils.reportButton(
                    "dont delete",
                    requireView().findViewById<DictionaryButton>(R.id.cancel_action).text.toString(),
                    getSegmentTag()
                )
                deleteAccountViewModel.stages.value = DeleteAccountBottomSheet.Stage.DONE
            }

        requireView().findViewById<EvvolorImageView>(R.id.back).setOnClickListener {
            deleteAccountViewModel.stages.value = DeleteAccountBottomSheet.Stage.CONFIRM
        }
    }
}
