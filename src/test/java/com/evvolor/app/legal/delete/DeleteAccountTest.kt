package com.evvolor.app.legal.delete

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import backend.Backend
import com.evvolor.app.R
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.pptos.PPAndTosActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    @Test
    fun aReasonAndTheConfirmationDeleteTheAccountAndLogOut() {
        useBackend()
        logIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), PPAndTosActivity::class.java).putExtra("CONSENT_AFTER_LOGIN", true)
        val consent = Robolectric.buildActivity(PPAndTosActivity::class.java, intent).setup().get()
        consent.findViewById<View>(R.id.optionalBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (consent.supportFragmentManager.findFragmentByTag("DeleteAccountBottomSheet") as DialogFragment).requireDialog()
        sheet.findViewById<RadioButton>(R.id.r2c2).isChecked = true
        sheet.findViewById<View>(R.id.save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<View>(R.id.confirmDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<View>(R.id.confirmDelete)?.takeIf { sheet.findViewById<View>(R.id.cancel_action) != null }?.performClick()

        assertEquals(WelcomeOnboardingActivity::class.java.name, started(consent).component!!.className)
        assertEquals("privacyConcern", Backend.received("/auth/logout").single().getString("reason"))
        assertFalse(Core.instance.sharedPreferences.getBoolean("LoggedIn", false))
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
    }
}
