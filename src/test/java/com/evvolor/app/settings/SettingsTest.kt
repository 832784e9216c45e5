/*
 * Tests the settings sheets for units, text size and glucose units, and how a language is picked
 * from a list position. Each sheet is shown over a bare AppCompatActivity and driven by clicks,
 * with the main looper idled after each step. The test then waits until the backend's user record
 * or glucose profile shows the new value and checks what the app stored locally. setUp seeds the
 * glucose ranges before logging in.
 */
package com.evvolor.app.settings

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import backend.Backend
import backend.bgmProfiles
import backend.users
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.settings.language.LanguageHelper
import com.evvolor.app.settings.textSize.BottomSheetTextSize
import com.evvolor.app.settings.units.BgUnitsBottomSheet
import com.evvolor.app.settings.units.Units
import com.evvolor.app.settings.units.UnitsBottomSheet
import com.evvolor.await
import com.evvolor.bgm.BgmHelpers
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * A getter, so each read inside an await sees the backend's latest user record.
     */
    private val user get() = users.getValue("ann@example.com")

    @Before
    fun setUp() {
        useBackend()
        // two glucose ranges per unit, the second one by default
        Core.instance.sharedPreferences.edit().putString("KEY_BGM_RANGES", """{"default_index":1,
            "mgdl":[{"id":1,"lower_bound":70,"upper_bound":180},{"id":2,"lower_bound":80,"upper_bound":160}],
            "mmoll":[{"id":3,"lower_bound":3.9,"upper_bound":10},{"id":4,"lower_bound":4.4,"upper_bound":8.9}]}""").commit()
        logIn()
    }

    /** Opens the sheet over an activity, as the settings screen does. */
    private fun <S : DialogFragment> open(sheet: S): S {
        // A fresh bare activity is built for each sheet; it exists only to provide the fragment
        // manager.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        sheet.show(activity.supportFragmentManager, sheet.javaClass.simpleName)
        idle()
        return sheet
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling after the click runs the work the click posted to the main looper before the next
     * step.
     */
    private fun DialogFragment.click(id: Int) = requireDialog().findViewById<View>(id).performClick().also { idle() }

    @Test
    fun theUnitSystemChangesFromItsSheet() {
        open(UnitsBottomSheet()).apply {
            requireDialog().findViewById<RadioButton>(R.id.unitImperial).isChecked = true
            click(R.id.save)
        }
        // The unit system goes to the backend as the enum's ordinal, and the same ordinal is
        // stored for the user.
        await("the unit system") { user.optInt("unit_type_id") == Units.IMPERIAL.ordinal }
        assertEquals(Units.IMPERIAL.ordinal, UserEvvolor.getInstance().unitsForUser)
    }

    @Test
    fun aLargerTextSizeIsKeptAndSent() {
        open(BottomSheetTextSize()).apply {
            requireDialog().findViewById<RadioButton>(R.id.largeText).isChecked = true
            click(R.id.save)
        }
        // the server counts the sizes from 1
        await("the text size") { user.optInt("text_size") == 2 }
        // Locally the same choice is stored as 1, while the backend receives 2.
        assertEquals(1, Core.instance.sharedPreferences.getInt("SHARED_PREF_FONT_SIZE", 0))
    }

    @Test
    fun theGlucoseUnitIsPickedFromItsSheetAndStored() {
        // The user starts on mg/dL, so choosing the picker's second value is a change.
        UserEvvolor.getInstance().bgmUnitsForUser = BgmHelpers.MGDL
        open(BgUnitsBottomSheet()).apply {
            click(R.id.unitET)
            // Picker value 1 is the second unit; the profile sent with it has measure_units 2.
            requireDialog().findViewById<EvvolorPicker>(R.id.picker).value = 1
            requireDialog().findViewById<TextView>(R.id.confirmBtn).apply { assertEquals(Dictionary.get("Done_button"), text.toString()) }.tap()
            click(R.id.saveSettings)
        }
        await("the glucose profile") { bgmProfiles.values.any { it.optString("measure_units") == "2" } }
        // The ranges id sent is 4, which is the default, second range of the mmol/L list seeded in
        // setUp.
        assertEquals("4", bgmProfiles.values.single().optString("measure_units_ranges_id"))
        assertEquals(2, UserEvvolor.getInstance().bgmUnitsForUser)
    }

    @Test
    fun theLanguageOfAPositionSwitchesTheDictionary() {
        // The list of offered languages is seeded here, and getLanguageByPosition reads it on each
        // call.
        Core.instance.sharedPreferences.edit().putString("languages", "2,1").commit()
        assertEquals(Dictionary.Language.HEBREW_MALE, LanguageHelper.getLanguageByPosition(1))
        // With gender set to 2, the same position gives the female Hebrew language instead of the
        // male one.
        UserEvvolor.getInstance().gender = 2
        val hebrew = LanguageHelper.getLanguageByPosition(1)
        assertEquals(Dictionary.Language.HEBREW_FEMALE, hebrew)
        Dictionary.setLanguage(hebrew)
        assertEquals(true, Dictionary.isRtl())
        // The list has two entries, and position 5 falls back to English.
        assertEquals(Dictionary.Language.ENGLISH, LanguageHelper.getLanguageByPosition(5))
    }
}
