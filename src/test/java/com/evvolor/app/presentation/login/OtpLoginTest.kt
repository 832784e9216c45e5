package com.evvolor.app.presentation.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.addUser
import backend.sentCode
import com.abbott.adc.freestyle.mfs.us.R
import com.bellato.smsconfirmationview.SmsConfirmationView
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.verification.VerificationLoginActivity
import com.evvolor.await
import com.evvolor.drawnOpaque
import com.evvolor.frames
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.core.UserEvvolor
import com.evvolor.useBackend
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OtpLoginTest {

    /** As in a new process, no user is in memory from the test before (Robolectric keeps static state). */
    @Before
    fun noUserYet() = ReflectionHelpers.setStaticField(UserEvvolor::class.java, "sInstance", null)

    @Test
    fun aCodeSentByEmailLogsInAndAWrongCodeIsRefused() {
        useBackend()
        addUser("ann@example.com", "secret1")
        val screen = Robolectric.buildActivity(VerificationLoginActivity::class.java).setup().get()
        screen.findViewById<View>(com.evvolor.app.R.id.email).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // the empty e-mail field is labelled
        screen.findViewById<EditText>(R.id.emailET).apply { assertTrue(seen && text.isNullOrEmpty()) }
        assertEquals("E-mail", screen.findViewById<TextInputLayout>(R.id.tilEmail).hint?.toString())
        screen.findViewById<EditText>(R.id.emailET).setText("ann@example.com")
        screen.findViewById<View>(R.id.loginBtn).performClick()
        await("the code screen") { screen.findViewById<View>(R.id.validationView) != null }

        val code = screen.findViewById<SmsConfirmationView>(R.id.validationView)
        // any code but the one sent
        code.setEnteredCode("%06d".format((sentCode("ann@example.com").toInt() + 1) % 1_000_000))
        await("the refusal") { screen.findViewById<View>(R.id.validationCodeError).visibility == View.VISIBLE }
        assertFalse(UserEvvolor.getInstance().token?.isNotEmpty() == true)

        // the link to a new code shows its word once the 60 s wait (a timer on its own thread) ends
        val resend = screen.findViewById<TextView>(R.id.resendCodeBtn)
        await("the resend link", seconds = 90) { resend.seen }
        resend.apply { assertEquals(Dictionary.get("Verification_code_resend"), text.toString()) }.tap()
        await("a new code") { Backend.received("/auth/v2/request-registration-otp").size == 2 }
        code.setEnteredCode(sentCode("ann@example.com"))
        assertEquals(PermissionActivity::class.java.name, started(screen).component!!.className)
        assertFalse(UserEvvolor.getInstance().token.isNullOrEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCodeSentByPhoneLogsInAfterAMistypedCode() {
        useBackend()
        val phone = addUser("ann@example.com", "secret1").getString("phone")
        val screen = Robolectric.buildActivity(VerificationLoginActivity::class.java).setup().get()
        screen.findViewById<View>(com.evvolor.app.R.id.sms).tap()
        val hint = screen.findViewById<TextInputLayout>(R.id.tilPhonePrefix).hint.toString()
        assertEquals(Dictionary.get("Country_code_field"), hint)
        // the hint is drawn in the country code's text area, at its text size: the whole word fits there
        screen.findViewById<EditText>(R.id.phonePrefixET).apply { assertTrue(width - compoundPaddingLeft - compoundPaddingRight >= paint.measureText(hint)) }
        // the country code and the number lie side by side: a tap on each one's middle reaches it
        mapOf(R.id.phonePrefixET to "+" + phone.substringBefore("-"), R.id.phoneET to "0" + phone.substringAfter("-")).forEach { (id, typed) ->
            screen.findViewById<EditText>(id).apply { touchMiddle(); assertTrue(isFocused); setText(typed) }
        }
        screen.findViewById<View>(R.id.loginBtn).tap()
        await("the code screen") { screen.findViewById<View>(R.id.validationView) != null }
        assertEquals(phone, Backend.received("/auth/v2/request-registration-otp").single().getString("phone"))

        val code = screen.findViewById<SmsConfirmationView>(R.id.validationView)
        val wrong = "%06d".format((sentCode(phone).toInt() + 1) % 1_000_000)
        // after the first digit the cells lose their border: an empty cell past the cursor is still drawn
        code.setEnteredCode(wrong.take(1))
        frames()
        assertTrue(code.getChildAt(5).drawnOpaque)
        // a mistyped code is refused, and the right one typed next still logs in
        code.setEnteredCode(wrong)
        await("the refusal") { screen.findViewById<View>(R.id.validationCodeError).visibility == View.VISIBLE }
        code.setEnteredCode(sentCode(phone))
        assertEquals(PermissionActivity::class.java.name, started(screen).component!!.className)
        assertFalse(UserEvvolor.getInstance().token.isNullOrEmpty())
    }
}
