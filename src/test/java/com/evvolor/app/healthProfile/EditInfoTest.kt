/*
 * Opens EditInfoBottomSheet in a bare AppCompatActivity, sets values on its view model as the
 * pickers would, and checks that Save reaches the test backend and the local user. A second test
 * checks that the birth date picker is not restored after the activity is recreated.
 */
package com.evvolor.app.healthProfile

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import backend.users
import com.evvolor.app.R
import com.evvolor.app.settings.units.Units
import com.evvolor.app.util.bottomSheet.ValueToSend
import com.evvolor.await
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class EditInfoTest {

    @Test
    fun theBirthDateWeightAndWaistAreSavedOnTheServerAndTheUser() {
        useBackend()
        logIn()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = EditInfoBottomSheet().apply { show(activity.supportFragmentManager, "EditInfo") }
        shadowOf(Looper.getMainLooper()).idle()
        // what the date, weight and waist pickers hand back
        sheet.infoHealthProfileViewModel.birthDate.value = GregorianCalendar(1975, 4, 6).time
        // The first value, 90 in metric units, is the one the server is expected to store.
        sheet.infoHealthProfileViewModel.initWeight.value = ValueToSend(90f, 198.4f, Units.METRIC)
        sheet.infoHealthProfileViewModel.circu.value = ValueToSend(95f, 37.4f, Units.METRIC)
        sheet.requireDialog().findViewById<View>(R.id.save).performClick()

        // getValue throws if the backend has no such user.
        val user = users.getValue("ann@example.com")
        await("the personal data") { user.has("initial_weight") && Backend.received("/user/circumference/save").isNotEmpty() }
        assertEquals("1975-05-06", user.getString("date_of_birth").take(10))
        assertEquals(90.0, user.getDouble("initial_weight"), 0.01)
        assertEquals(95.0, Backend.received("/user/circumference/save").single().getJSONArray("circumferences").getJSONObject(0).getDouble("circumference"), 0.01)
        // The local user updates on its own schedule, so it is awaited separately from the server.
        await("the user") { UserEvvolor.getInstance().birthDateUser?.startsWith("1975-05-06") == true }
    }

    @Test
    fun theBirthDatePickerClosesAfterARotation() {
        useBackend()
        logIn()
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val sheet = EditInfoBottomSheet().apply { show(page.get().supportFragmentManager, "EditInfo") }
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireDialog().findViewById<View>(R.id.etBirth).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(sheet.childFragmentManager.findFragmentByTag("dateFragment"))
        // Recreation restores the sheet by its tag in the new activity.
        page.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The restored sheet must have no dateFragment child.
        assertNull(page.get().supportFragmentManager.findFragmentByTag("EditInfo")!!.childFragmentManager.findFragmentByTag("dateFragment"))
    }
}
