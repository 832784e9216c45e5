/*
 * Drives a password login through the real screens under Robolectric, against the backend that
 * useBackend sets up and the one user that addUser registers there. The welcome screen's
 * get-started button starts LoginActivity, and that captured intent is used to build the login
 * screen. On that screen a wrong password is refused with a dialog, and the right one leads on to
 * the permission screen. The login answer is then checked in the UserEvvolor singleton.
 */
package com.evvolor.app.presentation.login

import android.content.Intent
import android.text.method.PasswordTransformationMethod
import backend.addUser
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.await
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest {

    @Test
    fun fromTheWelcomeScreenTheUserLogsInWithPasswordAndAWrongOneIsRefused() {
        useBackend()
        // The first name stored here is what fNameUser must read after the successful login below.
        addUser("ann@example.com", "secret1", JSONObject().put("first_name", "Ann"))
        val welcome = Robolectric.buildActivity(WelcomeOnboardingActivity::class.java).setup().get()
        welcome.findViewById<android.view.View>(R.id.getStarted).performClick()
        // nextStartedActivity is read right after the click with no waiting, so the login screen
        // has to be started synchronously by the button.
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val email = login.findViewById<android.widget.EditText>(R.id.emailLogin)
        val password = login.findViewById<android.widget.EditText>(R.id.etPasswordLogin)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        val button = login.findViewById<android.view.View>(R.id.loginBtn)
        email.setText("ann@example.com")
        // A filled email alone must leave the login button disabled.
        assertFalse(button.isEnabled)

        // a wrong password: the wrong-credentials message
        password.setText("wrong")
        button.performClick()
        // The refusal arrives asynchronously, so await keeps rechecking until a dialog is showing.
        await("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(Dictionary.get("Email_password_log_in_error_title"),
            ShadowDialog.getLatestDialog().findViewById<DictionaryTextView>(R.id.dialog_title).text.toString())
        // Dismissing the dialog leaves the same fields and button ready for the second attempt.
        ShadowDialog.getLatestDialog().dismiss()

        password.setText("secret1")
        button.performClick()
        // started waits for the next screen, because the accepted login answers on another thread.
        assertEquals(PermissionActivity::class.java.name, started(login).component!!.className)
        // Both values must have been written into the singleton from the backend's login answer.
        assertFalse(UserEvvolor.getInstance().token.isNullOrEmpty())
        assertEquals("Ann", UserEvvolor.getInstance().fNameUser)
    }
}
