/*
 * Asks for a password before the medication switch continues. On success, it routes the flow to
 * configuration or to the consent step. nextSelected checks the field in two passes, each through
 * tilPassword.validate, which gates the next step on its result. Routing reads a stored flag and
 * sets the chosen Stage on the view model shared with the parent fragment.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.domains.medication.ui.switchmed.SwitchMedicationBottomSheet.Stage
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.uilib.BaseBottomSheetFragment
import com.evvolor.app.util.validate
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.bottom_sheet_verify_switch_med.*
import java.util.Locale

class VerifySwitchMedicationFragment :
    BaseBottomSheetFragment(R.layout.bottom_sheet_verify_switch_med) {

    private lateinit var viewModel: SwitchMedicationViewModel

    override fun getAppScreenName(): String = "Choose Medication Warning"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(parentFragment as ViewModelStoreOwner).get(SwitchMedicationViewModel::class.java)

        tilPassword.hint = Dictionary.get("Password_field")
        description.setTextKey("Switch_medications_explanation")
        confirmBtn.setOnClickListener { nextSelected() }
    }

    private fun nextSelected() {
        // The first pass only rejects an empty field; the match check below runs only when this
        // passes.
        if (tilPassword.validate(
                isValid = !TextUtils.isEmpty(etPassword.text)
            )
        ) {
            // Only the input is lowercased, so a list entry with uppercase letters can never
            // match.
            val lowercase = etPassword.text.toString().toLowerCase(Locale.getDefault())
            val allowedPasswords = resources.getStringArray(R.array.valid_med_switch_passwords)
            // The second call also supplies the incorrect-password text, used when the input is
            // not in the resource array.
            if (tilPassword.validate(Dictionary.get("Password_incorrect_error_text"), allowedPasswords.contains(lowercase))) {
                with (evvolorPreferences) {
                    // A missing "consent_acknowledged" flag counts as false, so users without it
                    // are sent to the Consent step first.
                    val stage = if (getBoolean("consent_acknowledged", false)) Stage.MedConfiguration else Stage.Consent
                    viewModel.setStage(stage)
                }
            }
        }
    }

}
