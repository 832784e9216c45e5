/*
 * Shows a bottom sheet where the user picks why they are deleting their account. When a privacy
 * policy is stored and the DeleteAllData sub-feature is available, the user may also tick a box to
 * delete their data. Radio changes and checkbox toggles are reported to analytics. On save, the
 * chosen reason key goes into DeleteAccountViewModel's companion, the checkbox state into
 * checkedDeleteData, and the stage moves to CONFIRM. The view model comes from the parent
 * fragment's store, so whatever observes it there shares this state.
 */
package com.evvolor.app.legal.delete

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initCheckboxPressed
import com.evvolor.app.settings.settingsTag
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryRadioButton
import com.evvolor.core.utils.NotEmptyOr
import kotlinx.android.synthetic.main.bottom_sheet_delete_reason.*

class DeleteAccountReasonFragment : BaseBottomSheetFragment(R.layout.bottom_sheet_delete_reason) {
    override val bottomSheetName: String = "delete account"

    private lateinit var deleteAccountViewModel: DeleteAccountViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if this sheet is shown without a parent fragment.
        deleteAccountViewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(DeleteAccountViewModel::class.java)

        initViews()
    }

    private fun initViews() {
        // Each radio button is paired with the reason key stored when that button is the checked
        // one.
        val radioList = listOf(
            Pair(r1c1, "somethingWentWrong"),
            Pair(r1c2, "doesntGivingMeValue"),
            Pair(r2c1, "deleteRatherNotSay"),
            Pair(r2c2, "privacyConcern")
        )
        radio_group.setOnCheckedChangeListener { radioGroup, id ->
            view?.let {
                // When the check is cleared the id is -1, for which findViewById returns null, so
                // nothing is reported.
                val checkedRadio: DictionaryRadioButton? = it.findViewById(id)
                if (checkedRadio != null) {
                    AnalyticsUtils.reportButton(checkedRadio.textKey ?: "", checkedRadio.text.toString(), segmentTag)
                }
            }
        }
        save.setOnClickListener {
            when {
                // With no option picked, the error label is shown and the stage stays unchanged.
                radioList.none { it.first.isChecked } -> {
                    AppUtils.show(chooseErrorLbl)
                }

                else -> {
                    // A radio group allows only one checked button, so this loop stores that
                    // button's key.
                    for (pair in radioList) {
                        if (pair.first.isChecked) DeleteAccountViewModel.reason = pair.second
                    }
                    // This is written before the stage change, so a CONFIRM observer already sees
                    // it; a hidden checkbox still supplies its isChecked.
                    deleteAccountViewModel.checkedDeleteData.value =
                        checkboxAnalytics.isChecked
                    deleteAccountViewModel.stages.value = DeleteAccountBottomSheet.Stage.CONFIRM
                }
            }
        }

        val privacyPolicy = evvolorPreferences.getString("health_data_privacy_policy", null)?.NotEmptyOr()

        if (privacyPolicy != null && DigitalConsentFeatureInstance.isSubFeatureAvailable(DigitalConsentFeatureInstance.DeleteAllData)) {
            checkboxAnalytics.visibility = View.VISIBLE
            checkboxAnalytics.text = Dictionary.get("Delete_account_reason_checkmark")
            checkboxAnalytics.setOnCheckedChangeListener { buttonView, isChecked ->
                UiComponentsBuilder().initCheckboxPressed(
                    tag = "delete data",
                    value = isChecked
                ).sendReport(segmentTag = settingsTag)
            }
        } else {
            // GONE removes the checkbox from the layout rather than leaving blank space.
            checkboxAnalytics.visibility = View.GONE
        }
    }

    companion object
}
