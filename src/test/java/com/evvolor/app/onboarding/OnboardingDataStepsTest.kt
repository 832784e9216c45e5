/*
 * Robolectric tests that drive the onboarding flow activity through personal details, domain
 * choice, height and weight. Each test first sets up the backend and a logged-in user, then writes
 * a flow model as JSON under "FLOW_MODEL" before the activity is built. The activity then reads
 * that model to decide which screens it shows and in what order. The tests find each screen's view
 * through the fragment tagged with the current screen name, fill its widgets and press confirm.
 * They then check both the screen that follows and the request bodies the fake backend recorded.
 */
package com.evvolor.app.onboarding

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.onboarding.model.DomainOptions
import com.evvolor.app.onboarding.viewModels.OBPersonalDetailsViewModel
import com.evvolor.app.settings.units.Units
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.tap
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class OnboardingDataStepsTest {
    @Test
    fun aNewUserWalksPersonalDetailsDomainHeightAndWeightAndEachStepReachesTheBackend() {
        useBackend()
        logIn()
        // Screen 3 (height) has no should_send_data, while screen 4 (weight) has it. The test
        // later expects one measurements request, after the weight screen, that carries both the
        // height and the weight.
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"registration@personal_details","should_send_data":true,"next_options":["2"]},
            "2":{"screen_name":"domain_selection","should_send_data":true,"next_options":["3"]},
            "3":{"screen_name":"personal_measurements@height","next_options":["4"]},
            "4":{"screen_name":"personal_measurements@weight","should_send_data":true,"next_options":["5"]},
            "5":{"screen_name":"transition5","next_options":[]}}}""").commit()
        val flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        // Each call first lets 50 ms of main-looper work run, so a screen change that was just
        // posted takes effect. Only then does it look up the fragment by the current screen's
        // name, so a stale view from the previous screen is not returned.
        fun screen() = flow.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }.supportFragmentManager.findFragmentByTag(flow.currentScreen.screenName)!!.requireView()

        assertEquals("Register", screen().findViewById<TextView>(R.id.confirmBtn).text.toString())
        screen().findViewById<EditText>(R.id.firstNameET).setText("Ann")
        screen().findViewById<EditText>(R.id.lastNameET).setText("Lee")
        screen().findViewById<View>(R.id.female).performClick()
        // GregorianCalendar counts months from zero, so (1980, 4, 2) is 2 May 1980. That matches
        // the day/month text "02/05/1980" typed into the field on the next line. The view model's
        // value is set directly, beside the typed text.
        ViewModelProvider(flow)[OBPersonalDetailsViewModel::class.java].birthday = GregorianCalendar(1980, 4, 2).time
        screen().findViewById<EditText>(R.id.birthdayET).setText("02/05/1980")
        screen().findViewById<View>(R.id.confirmBtn).performClick()
        await("the domains") { flow.currentScreen.screenName == "domain_selection" }
        // Reaching the domain screen alone does not prove the data was sent, so the registration
        // body's first_name is checked as well.
        assertEquals("Ann", Backend.received("/api/app-registration").last().getString("first_name"))

        // the four domains, each a row of its own; the second is weight
        val domains = screen().findViewById<RecyclerView>(R.id.rvObChooser).also { frames() }.rows
        assertEquals(4, domains.size)
        domains[1].tap()
        await("the height screen") { flow.currentScreen.screenName == "personal_measurements@height" }
        // The id sent is the one held by DomainOptions.Weight, which is the row tapped at index 1.
        assertEquals(DomainOptions.Weight.serverId, Backend.received("/user/personal-info/set-domain-motivation").last().getInt("domain_id"))

        screen().findViewById<EvvolorPicker>(R.id.pickerInteger).value = 165
        screen().findViewById<View>(R.id.confirmBtn).performClick()
        await("the weight screen") { flow.currentScreen.screenName == "personal_measurements@weight" }
        screen().findViewById<EvvolorPicker>(R.id.pickerInteger).value = 72
        screen().findViewById<View>(R.id.confirmBtn).performClick()
        // The measurements path ends with Core's appType, so the same string is built again on the
        // next line to read the recorded body.
        await("the measurements") { Backend.received("/user/v-2/personal-measurments/" + Core.getInstance().appType).isNotEmpty() }
        val sent = Backend.received("/user/v-2/personal-measurments/" + Core.getInstance().appType).last()
        // Height and weight arrive as strings and are compared as floats, so "165" and "165.0"
        // both pass.
        assertEquals(165f, sent.getString("height").toFloat())
        assertEquals(72f, sent.getString("weight").toFloat())
        await("the last screen") { flow.currentScreen.screenName == "transition5" }
    }

    @Test
    fun anImperialUserWhoseHeightIsFiveFeetElevenSeesFiveFeetElevenOnTheHeightScreen() {
        useBackend()
        // 5 ft 11 in as the picker stores it, in centimetres
        logIn().apply { unitsForUser = Units.IMPERIAL.ordinal; heightUser = (5 + 11 / 12f) * 30.48f }
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"3","onboarding_phase":"","onboarding_flow":{
            "3":{"screen_name":"personal_measurements@height","next_options":[]}}}""").commit()
        val flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        // The fragment's view is waited for before frames(200) runs and the view is read, since
        // the fragment may not have a view right after setup.
        await("the height screen") { flow.supportFragmentManager.findFragmentByTag("personal_measurements@height")?.view != null }
        val screen = flow.also { frames(200) }.supportFragmentManager.findFragmentByTag("personal_measurements@height")!!.requireView()

        val feet = screen.findViewById<EvvolorPicker>(R.id.pickerInteger)
        val inches = screen.findViewById<EvvolorPicker>(R.id.pickerDecimal)
        // A picker's displayedValues is indexed from minValue, so value - minValue selects the
        // label that is actually on show for each wheel.
        assertEquals(listOf("5’", "11’’"), listOf(feet.displayedValues[feet.value - feet.minValue], inches.displayedValues[inches.value - inches.minValue]))
    }
}
