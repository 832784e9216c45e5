/*
 * Tests two stages of the switch medication sheet. sheetAt opens the home page with the medication
 * page, shows SwitchMedicationBottomSheet in that page's child manager, and sets the stage through
 * the view model scoped to the sheet. Each test then finds the stage's fragment among the sheet's
 * children. The first enters a wrong password and expects the sheet to stay on Verify with an
 * error on the field. The second adds a consent text with two underline-marked parts to the
 * dictionary and checks that each part draws in the bold font.
 */
package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.style.CharacterStyle
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import backend.dictionaries
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.core.dictionary.LocalizationManager
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitchMedicationTest {

    /** The switch sheet, shown over the home page's medication page, at the given stage. */
    private fun sheetAt(stage: SwitchMedicationBottomSheet.Stage): SwitchMedicationBottomSheet {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val page = MedicationDomainFragment()
        object : ManageFragments {}.addFragment(home, page)
        // Each idle lets the step before it take effect: here the page is added, then the sheet is
        // shown, then the stage change is applied.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = SwitchMedicationBottomSheet().apply { show(page.childFragmentManager, "SwitchMedicationBottomSheet") }
        shadowOf(Looper.getMainLooper()).idle()
        // A provider on the sheet returns the view model stored for that owner and class, so this
        // is the same instance the test reads back later.
        ViewModelProvider(sheet)[SwitchMedicationViewModel::class.java].setStage(stage)
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun aWrongPasswordKeepsTheSwitchOnItsVerifyStep() {
        useBackend()
        logIn()
        val sheet = sheetAt(SwitchMedicationBottomSheet.Stage.Verify)
        val viewModel = ViewModelProvider(sheet)[SwitchMedicationViewModel::class.java]

        val verify = sheet.childFragmentManager.fragments.filterIsInstance<VerifySwitchMedicationFragment>().single()
        // Asserts the field masks its input before the wrong password is typed.
        verify.requireView().findViewById<EditText>(R.id.etPassword).apply { assertTrue(transformationMethod is PasswordTransformationMethod) }.setText("not-the-password")
        verify.requireView().findViewById<android.view.View>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A refused password leaves the stage unchanged.
        assertEquals(SwitchMedicationBottomSheet.Stage.Verify, viewModel.getStage())
        // The password layout shows an error after the refused attempt.
        assertNotNull(verify.requireView().findViewById<TextInputLayout>(R.id.tilPassword).error)
    }

    @Test
    fun theConsentShowsEachUnderlinedPartOfASentenceInBold() {
        useBackend()
        logIn()
        // a consent text whose one sentence underlines two parts
        val entry = { key: String, value: String -> JSONObject().put("Label name", key).put("Male", value).put("Female", value) }
        // Copies the stored dictionary and appends the consent sentence, in which *UL pairs mark
        // "the terms" and "the policy", together with an App_version entry.
        dictionaries["1/2"] = JSONArray(dictionaries["1/2"].toString()).put(entry("Switch_medication_sign_subtitle", "Read *ULthe terms*UL and *ULthe policy*UL."))
            .put(entry("App_version", "1.0.1"))
        val update = LocalizationManager.checkDictionaryUpdates()
        // Waits until the update result contains data_array, so the new text is loaded before the
        // sheet is built.
        await("the dictionary update") { update.value?.data?.contains("data_array") == true }
        val sheet = sheetAt(SwitchMedicationBottomSheet.Stage.Consent)

        val consent = sheet.childFragmentManager.fragments.filterIsInstance<SwitchMedicationConsentFragment>().single()
        val text = consent.requireView().findViewById<TextView>(R.id.description).text as Spanned
        listOf("the terms", "the policy").forEach { part ->
            val start = text.indexOf(part)
            // Applies every CharacterStyle span over the part to a fresh TextPaint, so the paint's
            // typeface is the one the spans set.
            val paint = TextPaint().also { p -> text.getSpans(start, start + part.length, CharacterStyle::class.java).forEach { it.updateDrawState(p) } }
            // The part itself is the assertion message, so a failure names which underlined part
            // was not bold.
            assertEquals(part, ResourcesCompat.getFont(sheet.requireContext(), R.font.sfprodisplay_bold), paint.typeface)
        }
    }
}
