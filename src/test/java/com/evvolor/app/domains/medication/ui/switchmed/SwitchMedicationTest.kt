package com.evvolor.app.domains.medication.ui.switchmed

import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.medication.model.switchmed.SwitchMedicationViewModel
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.android.material.textfield.TextInputLayout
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

    @Test
    fun aWrongPasswordKeepsTheSwitchOnItsVerifyStep() {
        useBackend()
        logIn()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val page = MedicationDomainFragment()
        object : ManageFragments {}.addFragment(home, page)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = SwitchMedicationBottomSheet().apply { show(page.childFragmentManager, "SwitchMedicationBottomSheet") }
        shadowOf(Looper.getMainLooper()).idle()
        val viewModel = ViewModelProvider(sheet)[SwitchMedicationViewModel::class.java]
        viewModel.setStage(SwitchMedicationBottomSheet.Stage.Verify)
        shadowOf(Looper.getMainLooper()).idle()

        val verify = sheet.childFragmentManager.fragments.filterIsInstance<VerifySwitchMedicationFragment>().single()
        verify.requireView().findViewById<EditText>(R.id.etPassword).apply { assertTrue(transformationMethod is PasswordTransformationMethod) }.setText("not-the-password")
        verify.requireView().findViewById<android.view.View>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SwitchMedicationBottomSheet.Stage.Verify, viewModel.getStage())
        assertNotNull(verify.requireView().findViewById<TextInputLayout>(R.id.tilPassword).error)
    }
}
