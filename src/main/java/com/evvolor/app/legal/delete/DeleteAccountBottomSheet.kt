/*
 * Hosts the account-deletion flow as a bottom sheet driven by one stage value in
 * DeleteAccountViewModel. The child screens write the next stage, and the observer here swaps in
 * the matching screen, opens the SSO authorize page in a custom tab, signs out to delete, or
 * closes the sheet. The deletion view model and SSOViewModel are scoped to this sheet, so the
 * children reach the same instance through parentFragment, while LogoutManager is shared with the
 * activity.
 */
package com.evvolor.app.legal.delete

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.presentation.login.sso.SSOViewModel
import com.evvolor.app.settings.LogoutManager
import com.evvolor.app.settings.getSettingsTag
import com.evvolor.app.util.Helpers

class DeleteAccountBottomSheet : AnalyticsBaseBottomSheet() {

    enum class Stage { REASON, CONFIRM, EXTRA_CONFIRM, SSO, DELETE, DONE }

    private val logoutViewModel: LogoutManager by lazy {
        ViewModelProvider(requireActivity()).get(LogoutManager::class.java)
    }

    private lateinit var deleteAccountViewModel: DeleteAccountViewModel
    private lateinit var ssoViewModel: SSOViewModel

    override fun getSegmentTag(): ArrayList<String> {
        return getSettingsTag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        deleteAccountViewModel = ViewModelProvider(this).get(DeleteAccountViewModel::class.java)
        ssoViewModel = ViewModelProvider(this).get(SSOViewModel::class.java)

        deleteAccountViewModel.stages.observe(viewLifecycleOwner) { stage ->
            if (stage == Stage.SSO) {
                // A tab opens only when getAuthorizeUri returns a uri; otherwise the SSO stage
                // leaves the screen unchanged.
                val uri = ssoViewModel.getAuthorizeUri(true)
                if (uri != null) Helpers.openCustomTab(requireActivity(), uri.toString())
            } else {
                val fragment = when (stage) {
                    Stage.CONFIRM -> DeleteAccountConfirmFragment()
                    Stage.EXTRA_CONFIRM -> DeleteAccountExtraConfirmFragment()
                    Stage.DELETE -> {
                        signOutAndDelete()
                        null
                    }
                    Stage.DONE -> {
                        dismiss()
                        null
                    }
                    else -> DeleteAccountReasonFragment()
                }
                replaceFragment(fragment)
            }
        }

        // This is set after the observer is registered, so the first emission shows the reason
        // screen.
        deleteAccountViewModel.stages.value = Stage.REASON
    }

    private fun signOutAndDelete() {
        // The reason is read from the class itself, not from this sheet's view model instance.
        val reason = DeleteAccountViewModel.reason
        val removeCgm = deleteAccountViewModel.checkedDeleteData.value
        logoutViewModel.signOut(reason, removeCgm, true)
    }
}
