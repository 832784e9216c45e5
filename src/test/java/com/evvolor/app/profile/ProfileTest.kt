/*
 * Checks the profile sheets' view models against both the user held by the backend and the local
 * UserEvvolor. Each test starts logged in through setUp. The result helper observes a view model's
 * resultServer, triggers its send and waits for a final SUCCESS or ERROR. Two tests go through the
 * settings and profile lists of the home page instead, one for the password sheet's fields and one
 * for the phone row after a change. Email and phone validation is checked on plain EditTexts, with
 * no request sent.
 */
package com.evvolor.app.profile

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.allFragments
import com.evvolor.app.popupMessages.home
import com.evvolor.app.profile.password.PasswordBottomSheet
import org.robolectric.RuntimeEnvironment
import backend.Backend
import backend.users
import com.evvolor.app.profile.email.EmailViewModel
import com.evvolor.app.profile.fullName.FullNameViewModel
import com.evvolor.app.profile.password.EditPasswordViewModel
import com.evvolor.app.profile.phone.PhoneViewModel
import com.evvolor.app.util.ValidationHelper
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.frames
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.tapMoreRow
import com.evvolor.useBackend
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile sheets' view models, as the sheets drive them once their input is valid. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Read from users on each access, so assertions see the held record as it stands at that
     * moment.
     */
    private val user get() = users.getValue("ann@example.com")

    @Before
    fun setUp() {
        useBackend()
        logIn()
    }

    /**
     * Extension on SendDataViewModel, which each of the four profile view models here must extend
     * to call it.
     */
    private fun SendDataViewModel.result(send: () -> Unit): Status? {
        // Observing before sending keeps resultServer active. Any status other than SUCCESS or
        // ERROR does not end the wait.
        resultServer.observeForever { }
        send()
        await("the answer") { resultServer.value?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
        return resultServer.value?.status
    }

    @Test
    fun theNameEmailPhoneAndPasswordChangeOnTheServerAndInTheUser() {
        val name = FullNameViewModel()
        name.firstName.value = "Dana"
        name.lastName.value = "Levi"
        // The assertions check the last name on the server and the first name on the local user.
        assertEquals(Status.SUCCESS, name.result { name.sendDataToServer() })
        assertEquals("Levi", user.getString("last_name"))
        assertEquals("Dana", UserEvvolor.getInstance().getfNameUser())

        val email = EmailViewModel()
        email.email.value = "dana@example.com"
        assertEquals(Status.SUCCESS, email.result { email.sendDataToServer() })
        assertEquals("dana@example.com", user.getString("email"))
        assertEquals("dana@example.com", UserEvvolor.getInstance().email)

        val phone = PhoneViewModel()
        phone.countryPhone.value = "+44"
        phone.phone.value = "7400123456"
        assertEquals(Status.SUCCESS, phone.result { phone.sendDataToServer() })
        // The stored phone is the country code and number joined by a hyphen, "+44" and
        // "7400123456" giving "+44-7400123456". The local user keeps the code on its own.
        assertEquals("+44-7400123456", user.getString("phone"))
        assertEquals("+44", UserEvvolor.getInstance().countryPhoneUser)

        val password = EditPasswordViewModel()
        password.currentPassword.value = "secret1"
        password.newPassword.value = "secret22"
        // "secret1" is the held password the current-password field has to match, and the
        // wrong-password test below expects it to remain.
        assertEquals(Status.SUCCESS, password.result { password.sendDataToServer() })
        assertEquals("secret22", user.getString("password"))
    }

    @Test
    fun theSheetsRefuseAnInvalidEmailOrPhone() {
        val context = RuntimeEnvironment.getApplication()
        fun field(text: String) = EditText(context).apply { setText(text) }
        // checkEmailError returns true for an error: "dana@example" has no dot after the at sign
        // and fails, while the full address passes.
        assertTrue(ValidationHelper.checkEmailError(field("dana@example")))
        assertFalse(ValidationHelper.checkEmailError(field("dana@example.com")))
        // checkPhone has the opposite sense and returns true for a valid number: "12" is refused,
        // and "07400123456" with "+44" is accepted.
        assertFalse(ValidationHelper.checkPhone(field("12"), field("+44")))
        assertTrue(ValidationHelper.checkPhone(field("07400123456"), field("+44")))
        // Validation alone sends nothing, so the personalized-data endpoint has received no
        // request.
        assertTrue(Backend.received("/user/set-user-personalized-data").isEmpty())
    }

    @Test
    fun aWrongCurrentPasswordKeepsThePassword() {
        val password = EditPasswordViewModel()
        password.currentPassword.value = "wrong"
        password.newPassword.value = "secret22"
        assertEquals(Status.ERROR, password.result { password.sendDataToServer() })
        // The refusal reaches the view model as an ERROR whose message is the code the answer
        // carried, and the held password is unchanged.
        assertEquals("7013", password.resultServer.value?.message)
        assertEquals("secret1", user.getString("password"))
    }

    @Test
    fun thePasswordSheetFromSettingsHasMaskedFieldsAsWideAsTheSheet() {
        val home = home()
        home.tapMoreRow("Navigation_settings")
        // The first settings row opens the profile list, whose last row opens the password sheet.
        home.findViewById<RecyclerView>(R.id.settingsRV).rows.first().tap()
        home.findViewById<RecyclerView>(R.id.profileRV).rows.last().tap()
        val sheet = home.supportFragmentManager.allFragments.filterIsInstance<PasswordBottomSheet>().single().requireView()
        listOf(R.id.tilCurrentPassword, R.id.tilNewPassword, R.id.tilConfirmPassword).map { sheet.findViewById<TextInputLayout>(it) }.forEach {
            assertTrue(it.seen)
            // Each of the three fields must be shown, fill the sheet's width and mask its input.
            assertEquals(sheet.width, it.width)
            assertTrue(it.editText!!.transformationMethod is PasswordTransformationMethod)
        }
    }

    @Test
    fun aNewPhoneShowsInThePhoneRowWhenTheNameRowIsHidden() {
        // The preference is set before the home page is built, so the profile list starts without
        // the name row.
        Core.instance.sharedPreferences.edit().putBoolean("MY_PROFILE_NAME_HIDDEN", true).commit()
        val home = home()
        home.tapMoreRow("Navigation_settings")
        home.findViewById<RecyclerView>(R.id.settingsRV).rows.first().tap()
        val phone = PhoneViewModel()
        phone.countryPhone.value = "+44"
        phone.phone.value = "7400123456"
        assertEquals(Status.SUCCESS, phone.result { phone.sendDataToServer() })
        frames()
        // A row without moreTextItem gives the string "null" rather than failing. Rows 1 and 2 are
        // expected to be the email and the phone, with the phone shown as code and number
        // separated by a space.
        val texts = home.findViewById<RecyclerView>(R.id.profileRV).rows.map { it.findViewById<TextView>(R.id.moreTextItem)?.text.toString() }
        assertEquals(listOf(UserEvvolor.getInstance().email, "+44 7400123456"), texts.subList(1, 3))
    }
}
