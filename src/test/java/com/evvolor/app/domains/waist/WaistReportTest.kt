/*
 * Drives the waist report through a bare activity. reportWaist shows the cm/inch picker, sets its
 * value, confirms it and waits for the backend save. The tests then check what was sent, what was
 * stored and what was displayed. setUp empties the waist database and logs in before each test, so
 * every test starts with no history and has exactly one save to assert on. The second test
 * switches the user's units to check the conversion to centimetres.
 */
package com.evvolor.app.domains.waist

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.bottomSheet.cmAndInch.CmAndInBottomSheet
import com.evvolor.app.view.pickers.WaistPicker
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logIn
import com.evvolor.useBackend
import com.evvolor.weightlib.db.WaistDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WaistReportTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        useBackend()
        // Room rejects clearAllTables on the main thread, so it runs through background.
        // useBackend comes before logIn so that the login has a backend to reach.
        background { WaistDatabase.getInstance().clearAllTables() }
        logIn()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** The waist tab's "add": the cm/inch picker, whose value opens the success sheet. */
    private fun reportWaist(picked: Float): SuccessfulWaistReportBottomSheet {
        // Only the picker's confirm callback fills this, so the !! on return throws if confirming
        // never reached that callback.
        var success: SuccessfulWaistReportBottomSheet? = null
        val picker = CmAndInBottomSheet("Waist", "waist") {
            success = SuccessfulWaistReportBottomSheet().apply { arguments = bundleOf("value" to it.lastValue) }
            success!!.show(activity.supportFragmentManager, "waist")
        }
        picker.show(activity.supportFragmentManager, "CmAndInBottomSheet")
        // Idling lets the show transaction finish. Without it, requireView below fails because the
        // picker has no view yet.
        shadowOf(Looper.getMainLooper()).idle()
        picker.requireView().findViewById<WaistPicker>(R.id.waistPicker).initialValue = picked
        picker.requireView().findViewById<DictionaryButton>(R.id.confirmBtn).performClick()
        // Idles again so the success sheet that the callback shows is actually added before the
        // await and the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        await("the waist report") { Backend.received("/user/circumference/save").isNotEmpty() }
        return success!!
    }

    @Test
    fun aPickedWaistIsSavedSentAndShown() {
        val sheet = reportWaist(92.5f)
        val sent = Backend.received("/user/circumference/save").single().getJSONArray("circumferences").getJSONObject(0)
        assertEquals(92.5, sent.getDouble("circumference"), 0.001)
        // The database read also goes through background, for the same main-thread rule as in
        // setUp.
        assertEquals(listOf(92.5f), background { WaistDatabase.getInstance().waistHistory().getAllWaistSync() }.map { it.circumference })
        assertEquals("92.5", sheet.requireView().findViewById<DictionaryTextView>(R.id.lblWaist).text.toString())
    }

    @Test
    fun anImperialUsersInchesAreKeptInCentimetres() {
        // With unitsForUser at 2, the picked 40 is read as inches: 40 × 2.54 = 101.6 cm. That
        // value is both what is sent and what is kept on the user as waistUser.
        UserEvvolor.getInstance().unitsForUser = 2
        reportWaist(40f)
        val sent = Backend.received("/user/circumference/save").single().getJSONArray("circumferences").getJSONObject(0)
        assertEquals(101.6, sent.getDouble("circumference"), 0.01)
        assertEquals(101.6f, UserEvvolor.getInstance().waistUser, 0.01f)
    }
}
