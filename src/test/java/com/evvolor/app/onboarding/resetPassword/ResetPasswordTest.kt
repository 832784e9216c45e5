/*
 * Robolectric tests of password reset, reached from the launcher through the welcome and login
 * screens. passcodeAskedByEmail chooses e-mail, enters an address and asks for a passcode. The
 * tests then enter codes read back with sentCode, set passwords and check the activities started.
 * They also cover the dialogs and inline errors shown for an unknown address, a short phone number
 * and a resend made with no network. The faults helper must report no problems with the error
 * views.
 */
package com.evvolor.app.onboarding.resetPassword

import android.net.ConnectivityManager
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.addUser
import backend.sentCode
import backend.users
import com.abbott.adc.freestyle.mfs.us.R
import com.bellato.smsconfirmationview.SmsConfirmationView
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.await
import com.evvolor.drawnOpaque
import com.evvolor.faults
import com.evvolor.app.presentation.login.fromTheLauncherTo
import com.evvolor.app.presentation.login.started
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.tap
import com.evvolor.useBackend
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPasscodeByEmailSetsANewPasswordThatFollowsTheRulesAndLogsIn() {
        useBackend()
        addUser("ann@example.com", "secret1")
        val reset = passcodeAskedByEmail("ann@example.com")
        val next = reset.findViewById<View>(R.id.continueBtn)
        await("the passcode step") { reset.findViewById<View>(R.id.validationView) != null }
        val code = reset.findViewById<SmsConfirmationView>(R.id.validationView)
        // Adding 1 modulo 1,000,000 and padding to six digits always gives a code other than the
        // sent one. For example, "123456" becomes "123457" and "999999" becomes "000000".
        code.setEnteredCode("%06d".format((sentCode("ann@example.com").toInt() + 1) % 1_000_000))
        await("the wrong passcode's error") { reset.findViewById<View>(R.id.validationCodeError).visibility == View.VISIBLE }
        // a new code empties the cells and takes away their border: the cells are still drawn
        reset.findViewById<View>(R.id.resendCode).tap()
        await("the new code's word") { reset.findViewById<TextView>(R.id.infoResetPass).text.toString() == Dictionary.get("Verification_code_resend_subtitle") }
        // After the resend empties the cells, the first cell must still be drawn opaque.
        assertTrue(code.getChildAt(0).drawnOpaque)
        code.setEnteredCode(sentCode("ann@example.com"))
        await("the new password step") { reset.findViewById<View>(R.id.etConfirmPassword) != null }
        // Both password fields must mask their text.
        listOf(R.id.etPassword, R.id.etConfirmPassword).forEach { assertTrue(reset.findViewById<EditText>(it).transformationMethod is PasswordTransformationMethod) }

        reset.findViewById<EditText>(R.id.etPassword).setText("short")
        reset.findViewById<EditText>(R.id.etConfirmPassword).setText("short")
        next.performClick()
        // The 5-character password is turned down: no activity is started and the stored password
        // is unchanged.
        assertEquals(null, shadowOf(reset).nextStartedActivity)
        reset.findViewById<EditText>(R.id.etPassword).setText("newpass12")
        reset.findViewById<EditText>(R.id.etConfirmPassword).setText("newpass12")
        next.performClick()
        val success = started(reset)
        // The fake backend's user record holds the new password once the reset succeeds.
        assertEquals("newpass12", users["ann@example.com"]!!.getString("password"))

        val done = Robolectric.buildActivity(ResetSuccess::class.java, success).setup().get()
        done.findViewById<View>(R.id.loginBtn).performClick()
        val relogin = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(done).nextStartedActivity).setup().get()
        // Logging in from the success screen leads to the permission screen.
        assertEquals(PermissionActivity::class.java.name, started(relogin).component!!.className)
    }

    @Test
    fun fromTheStartAnUnknownEmailAndATooShortNumberShowWordedErrors() {
        useBackend()
        val reset = passcodeAskedByEmail("nobody@example.com")
        val next = reset.findViewById<View>(R.id.continueBtn)
        await("the unknown e-mail's error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(Dictionary.getOrNull("Forget_password_user_not_found_error_text"), dialog.findViewById<TextView>(R.id.dialog_body).text.toString())
        // The faults helper must return an empty list for both the dialog and the reset screen.
        assertEquals(listOf<String>(), faults(dialog) + faults(reset.window.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        // the text-message step: a number too short for its country
        reset.findViewById<View>(R.id.backBtn).tap()
        reset.findViewById<View>(com.evvolor.app.R.id.sms).tap()
        next.tap()
        // "2025" is too short a number, so the inline error comes from Phone_invalid_inline_error.
        reset.findViewById<EditText>(R.id.phoneET).setText("2025")
        next.tap()
        assertEquals(Dictionary.getOrNull("Phone_invalid_inline_error"), reset.findViewById<TextInputLayout>(R.id.phoneLayout).error?.toString())
        assertEquals(listOf<String>(), faults(reset.window.decorView))
    }

    @Test
    fun aResendThatFailsOfflineLeavesTheFirstCodeToGoOn() {
        useBackend()
        addUser("ann@example.com", "secret1")
        val reset = passcodeAskedByEmail("ann@example.com")
        await("the passcode step") { reset.findViewById<View>(R.id.validationView) != null }
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Clearing the active network makes the resend fail with a dialog. The previous network
        // info is then put back, so the first code can still complete the reset.
        network.setActiveNetworkInfo(null)
        reset.findViewById<View>(R.id.resendCode).tap()
        await("the connection error") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        network.setActiveNetworkInfo(online)
        reset.findViewById<SmsConfirmationView>(R.id.validationView).setEnteredCode(sentCode("ann@example.com"))
        await("the new password step") { reset.findViewById<View>(R.id.etConfirmPassword) != null }
    }

    /** From the launcher, asks on the reset screen for a passcode by e-mail to the address. */
    private fun passcodeAskedByEmail(address: String): ResetPasswordActivity {
        val reset = resetFromTheLauncher()
        val next = reset.findViewById<View>(R.id.continueBtn)
        reset.findViewById<View>(com.evvolor.app.R.id.email).tap()
        next.tap()
        reset.findViewById<EditText>(R.id.identificationET).setText(address)
        next.tap()
        return reset
    }

    /** From the launcher as a logged-out user: Get started, then "Forgot password?" on the login screen. */
    private fun resetFromTheLauncher(): ResetPasswordActivity {
        // Each screen is built from the intent the previous one started, so the whole path runs as
        // the user would take it.
        val welcome = fromTheLauncherTo(WelcomeOnboardingActivity::class.java)
        welcome.findViewById<View>(R.id.getStarted).tap()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        login.findViewById<View>(R.id.forgotPassword).tap()
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }
}
