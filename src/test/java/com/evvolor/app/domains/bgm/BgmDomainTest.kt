/*
 * Tests the blood glucose page and its report sheets against the fake backend, with the BGM
 * feature opened by logInWithBgm. openBgmPage clears the BGM database, seeds one reading of 140 at
 * the start of today, and waits until login has synced it locally before adding the page to the
 * home activity. The tests then read the page's text and walk the report and edit sheets step by
 * step. Finally they check what the backend stored in bgmMeasurements and bgmProfiles.
 */
package com.evvolor.app.domains.bgm

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.bgmMeasurements
import backend.bgmProfiles
import com.evvolor.app.view.EvvolorStyledSwitchView
import com.evvolor.bgm.BgmHelpers
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.bgm.ui.BgmDayViewModel
import com.evvolor.app.domains.bgm.ui.BgmDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.frames
import com.evvolor.background
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.core.Core
import com.evvolor.core.utils.putIntArray
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.useBackend
import com.google.android.material.tabs.TabLayout
import com.shawnlin.numberpicker.NumberPicker
import androidx.core.os.bundleOf
import com.evvolor.app.domains.bgm.ui.bottomsheet.BgmEditDeleteBottomSheet
import com.evvolor.app.domains.bgm.ui.bottomsheet.ReportBgmMenuBottomSheet
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logs in with the BGM feature open (manual and meter reports, one range per unit) and the profile in mg/dL. */
internal fun logInWithBgm() {
    // The feature allows manual and automatic reports and offers one range per unit: 70–180 in
    // mg/dL and 3.9–10 in mmol/L, with default_index 0.
    val bgm = JSONObject().put("key", "BGM").put("data", JSONObject().put("manual", true).put("automatic", true)
        .put("ranges", JSONObject().put("default_index", 0).put("mgdl", JSONArray().put(JSONObject().put("id", 1).put("lower_bound", 70).put("upper_bound", 180)))
        .put("mmoll", JSONArray().put(JSONObject().put("id", 2).put("lower_bound", 3.9).put("upper_bound", 10)))))
    // The open features are delivered inside the login profile, alongside a bgm_profile whose
    // measure_units is 1.
    logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
        .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(bgm)))
        .put("bgm_profile", JSONObject().put("measure_units", 1)))
}

@RunWith(RobolectricTestRunner::class)
class BgmDomainTest {
    private val today = Utils.dateFormatterServer.format(Date())
    /** The held reading's time: the day's start, already past at any hour (a reading still ahead can't be edited). */
    private val readAt = "$today 00:00:00"
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Recurses through ViewGroup children in index order, depth first. A leaf contributes its text
     * only if it is a TextView.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /** Logs in with the BGM feature (manual and meter reports) and opens the page as the More menu does. */
    private fun openBgmPage(): BgmDomainFragment {
        // Tables are cleared first so readings left in the database by an earlier test don't show
        // on the page.
        background { BgmDatabase.getInstance().clearAllTables() }
        useBackend()
        // User 1's readings on the fake backend: one manual reading of 140, with id 7, at readAt.
        bgmMeasurements["1"] = mutableListOf(JSONObject().put("id", 7).put("bgm_measure", 140).put("measure_time", readAt)
            .put("measure_type", 1).put("is_manual", true))
        logInWithBgm()
        // Login syncs readings into the local database asynchronously, so the page opens only
        // after the seeded reading is there.
        await("the readings") { background { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, readAt) } != null }
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val page = BgmDomainFragment()
        object : ManageFragments {}.addFragment(home, page)
        idle()
        return page
    }

    @Test
    fun thePageShowsTheDaysReadingsAndTheGraphAsksForAverages() {
        val page = openBgmPage()
        await("the morning's reading") { texts(page.requireView()).contains("1/2") }

        // Tab 1 holds the graph. Choosing its one-month range makes the page request averages, and
        // the request's end_date must be today.
        page.requireView().findViewById<TabLayout>(R.id.bgmTabsFragment).getTabAt(1)!!.select()
        idle()
        page.requireView().findViewById<View>(R.id.graph_1_month).performClick()
        await("the averages") { Backend.received("/medication/bgm-measurements/get/averages").isNotEmpty() }
        assertTrue(Backend.received("/medication/bgm-measurements/get/averages").single().getString("end_date") == today)
    }

    @Test
    fun theWeekHoldsEachDaysReadings() {
        openBgmPage()
        // setDate(today) and an empty observer start the week's query.
        val week = BgmDayViewModel().apply { setDate(today) }.weekBGMsByDay.also { it.observeForever { } }
        await("the week") { week.value != null }
        // Today's 140 lands in the first of the seven day lists and the other six are empty. A
        // null day would map to null and fail the comparison.
        assertEquals(listOf(listOf(140f)) + List(6) { emptyList<Float>() }, week.value!!.map { day -> day?.map { it.bgmMeasure } })
    }

    @Test
    fun theGraphsInfoBalloonGoesWhenThePageIsLeft() {
        val page = openBgmPage()
        page.requireView().findViewById<TabLayout>(R.id.bgmTabsFragment).getTabAt(1)!!.select()
        idle()
        page.requireView().findViewById<View>(R.id.btnBGInfo).performClick()
        frames()
        // The info balloon is a popup window, found as the application's latest popup. It must be
        // showing and contain the close view.
        val balloon = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(balloon.isShowing && balloon.contentView.findViewById<View>(R.id.close) != null)
        // commitNow removes the page at once, and its teardown must dismiss the balloon.
        page.parentFragmentManager.beginTransaction().remove(page).commitNow()
        assertFalse(balloon.isShowing)
    }

    /**
     * The sheet's current step is whichever fragment fills its fragment_container; the !! fails
     * the test if none does.
     */
    private fun sheetStep(sheet: androidx.fragment.app.Fragment) = sheet.childFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()

    /** The report sheet's manual path: menu, time (now), moment, up to the value step. */
    private fun valueStep(page: BgmDomainFragment) = ReportBgmMenuBottomSheet().apply {
        // Each click is followed by idling the looper, so the next step fragment is in place
        // before it is looked up.
        show(page.requireActivity().supportFragmentManager, "ReportBgm"); idle()
        sheetStep(this).findViewById<View>(R.id.btnUpdateManual).performClick(); idle()
        // the time step's Next, below its clock, is laid out where the sheet scrolls to it
        sheetStep(this).findViewById<View>(R.id.confirmBtn).tap()
        sheetStep(this).findViewById<View>(R.id.confirmBtn).performClick(); idle()
    }

    @Test
    fun aValueReportedByHandIsStoredShownEditedAndDeleted() {
        val page = openBgmPage()
        val sheet = valueStep(page)
        // The picker's value is set directly instead of scrolling it, and confirm then stores the
        // reading.
        sheetStep(sheet).findViewById<NumberPicker>(R.id.pickerInteger).value = 126
        sheetStep(sheet).findViewById<View>(R.id.confirmBtn).performClick()
        await("the report") { Backend.received("/medication/bgm-measurements/store").isNotEmpty() }
        // The new reading is appended to user 1's list on the fake backend, after the seeded 140.
        assertEquals(126.0, bgmMeasurements.getValue("1").last().getDouble("bgm_measure"), 0.001)
        await("the page to show it") { texts(page.requireView()).any { it.contains("126") } }

        // The reading held at readAt is the seeded 140, not the one just reported at the current
        // time. It is handed to the edit sheet.
        val stored = background { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, readAt) }!!
        val edit = BgmEditDeleteBottomSheet().apply { arguments = bundleOf("BGM_CURRENT_MEASUREMENT" to stored) }
        edit.show(page.requireActivity().supportFragmentManager, "ReportBgm"); idle()
        sheetStep(edit).findViewById<View>(R.id.editBtn).performClick(); idle()
        sheetStep(edit).findViewById<View>(R.id.etInitLevel).performClick(); idle()
        val editor = edit.childFragmentManager.findFragmentById(R.id.fragment_container)!!
        // The level picker is a child of the editor, tagged "BGM manual".
        val level = editor.childFragmentManager.findFragmentByTag("BGM manual")!!.requireView()
        level.findViewById<NumberPicker>(R.id.pickerInteger).value = 150
        level.findViewById<View>(R.id.confirmBtn).performClick(); idle()
        editor.requireView().findViewById<View>(R.id.save).performClick()
        // The edit goes through the store endpoint a second time. The backend then holds 126 and
        // 150, so the 140 was replaced rather than added to.
        await("the edit") { Backend.received("/medication/bgm-measurements/store").size == 2 }
        assertEquals(listOf(126.0, 150.0), bgmMeasurements.getValue("1").map { it.getDouble("bgm_measure") }.sorted())
        await("the page to show the edit") { texts(page.requireView()).any { it.contains("150") } }
        idle()
        sheetStep(edit).findViewById<View>(R.id.deleteBtn).performClick(); idle()
        // Deleting asks for confirmation in a dialog. Its confirm button sends the delete, leaving
        // only the 126 reading.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()
        await("the deletion") { Backend.received("/medication/bgm-measurements/delete").isNotEmpty() }
        assertEquals(listOf(126.0), bgmMeasurements.getValue("1").map { it.getDouble("bgm_measure") })
        await("the page to drop it") { !texts(page.requireView()).any { it.contains("150") } }
    }

    @Test
    fun switchingToMmolStoresTheProfileAndAValuePickedInMmolIsSentInMgdl() {
        val sheet = valueStep(openBgmPage())
        // Turning the unit switch on must change the stored profile's measure_units to
        // BgmHelpers.MMOL on the backend.
        sheetStep(sheet).findViewById<EvvolorStyledSwitchView>(R.id.switchBgmUnit).setChecked(true); idle()
        await("the profile") { bgmProfiles["1"]?.optInt("measure_units") == BgmHelpers.MMOL }
        // 7.0 in mmol/L is expected back as 126 in mg/dL, a factor of 18.
        sheetStep(sheet).findViewById<NumberPicker>(R.id.pickerInteger).value = 7
        sheetStep(sheet).findViewById<NumberPicker>(R.id.pickerDecimal).value = 0
        sheetStep(sheet).findViewById<View>(R.id.confirmBtn).performClick()
        await("the report") { Backend.received("/medication/bgm-measurements/store").isNotEmpty() }
        assertEquals(126.0, bgmMeasurements.getValue("1").last().getDouble("bgm_measure"), 0.001)
    }

    @Test
    fun aPastDaysReadingsDoNotMeetTodaysGoal() {
        background { BgmDatabase.getInstance().clearAllTables() }
        useBackend()
        // Yesterday, taken as now minus 24 hours (86,400,000 ms).
        val yesterday = Utils.dateFormatterServer.format(Date(System.currentTimeMillis() - 24 * 3600 * 1000))
        bgmMeasurements["1"] = mutableListOf(JSONObject().put("id", 7).put("bgm_measure", 140).put("measure_time", "$yesterday 08:00:00")
            .put("measure_type", 1).put("is_manual", true))
        logInWithBgm()
        await("the readings") { background { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, yesterday) } != null }
        // Goal settings: KEY_BGM_WEEKS_TO_REPORT -1, every day index 0–6 as a reporting day, and a
        // minimum of one reading. commit writes them before the view model reads them.
        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_WEEKS_TO_REPORT", -1).putIntArray("KEY_BGM_REPORTING_DAYS", List(7) { it })
            .putInt("KEY_BGM_MIN_READINGS", 1).commit()
        val goal = BgmDayViewModel().apply { setDate(yesterday) }.showAchievedTodaysGoal.also { it.observeForever { } }
        await("the day's check") { goal.value != null }
        // Yesterday's reading doesn't count towards today's goal, even with only one reading
        // required.
        assertFalse(goal.value!!)
    }
}
