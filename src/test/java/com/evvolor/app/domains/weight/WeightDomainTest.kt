/*
 * Exercises the home screen's weight page end to end: reports made by hand or from a scale, the
 * BMI sheet, the progress graph's week layout, its taps and period tabs, and the weight part of
 * the goals page. Tests seed either the backend's fixture maps and then replay the login so the
 * app fetches them, or the weight database directly, and then open the page through
 * openWeightPage. reportFromPage opens the report sheet from the pager, lets a test drive it, and
 * waits until the backend receives the weight. The recursive find walks nested child fragment
 * managers, because the sheets and graphs sit several levels below the page.
 */
package com.evvolor.app.domains.weight

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import backend.Backend
import backend.users
import backend.weightGoals
import backend.weights
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.bmi.BmiBottomSheet
import com.evvolor.app.domains.goalsdomains.GoalWeightDomainFragment
import com.evvolor.app.model.FragmentsScreenHeightModel
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.view.LineGraphView
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.allFragments
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.digitalscale.StandInScale
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.scrollIntoView
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.db.WeightDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeightDomainTest {
    private lateinit var home: HomePageActivity

    @Before
    fun setUp() {
        useBackend()
        background { WeightDatabase.getInstance().clearAllTables() }
        // Every BMI asserted in these tests comes from this height. For example, 81.5 kg at 1.7 m
        // gives 81.5 / 2.89 ≈ 28.2.
        logIn().heightUser = 170f
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The weight page as the home page's bottom bar adds it to its domains frame. */
    private fun openWeightPage(): WeightDomainFragment {
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // An anonymous ManageFragments provides its addFragment, which places the page in
        // fragments_domains_frame, where the next lines look for it. The idle lets that
        // transaction run first.
        object : ManageFragments {}.addFragment(home, WeightDomainFragment())
        idle()
        return home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) as WeightDomainFragment
    }

    private fun <T : Fragment> FragmentManager.find(type: Class<T>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else it.childFragmentManager.find(type) }

    private inline fun <reified T : Fragment> FragmentManager.find(): T? = find(T::class.java)

    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    private fun reportFromPage(page: WeightDomainFragment, report: (ReportWeightMenuBottomSheet) -> Unit): ReportWeightMenuBottomSheet {
        val pager = page.childFragmentManager.find<WeightPagerFragment>()!!
        // The add button opens ReportWeightMenuBottomSheet in the pager's own child manager, which
        // is where the next find looks.
        pager.view<View>(R.id.addWeightBtn).performClick()
        idle()
        val sheet = pager.childFragmentManager.find<ReportWeightMenuBottomSheet>()!!
        report(sheet)
        idle()
        // The report is sent asynchronously, so the test polls for it. The idle afterwards lets
        // the UI updates that follow the response, such as the done stage, be drawn before callers
        // assert.
        await("the weight report") { Backend.received("/user/weight").isNotEmpty() }
        idle()
        return sheet
    }

    @Test
    fun aWeightReportedByHandIsSentStoredAndShown() {
        val page = openWeightPage()
        val sheet = reportFromPage(page) {
            val picker = it.childFragmentManager.find<ManualWeightSelectFragment>()!!
            picker.view<WeightPicker>(R.id.weightPicker).initialValue = 81.5f
            picker.view<DictionaryButton>(R.id.confirmBtn).performClick()
        }
        assertEquals(81.5, Backend.received("/user/weight").single().getDouble("weight"), 0.001)
        assertEquals(listOf(81.5f), background { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }.map { it.weight })
        assertEquals("81.5", sheet.childFragmentManager.find<DoneWeightFragment>()!!.view<DictionaryTextView>(R.id.lblWeight).text.toString())
        // The page's BMI label changes some time after the report, hence the await. 81.5 kg at 170
        // cm is 28.2.
        await("the page's BMI") { page.childFragmentManager.find<WeightPagerFragment>()!!.view<DictionaryTextView>(R.id.currentBmiLbl).text.startsWith("28.2") }
    }

    @Test
    fun aWeighInAboveTheLastNamesTheGainSinceTheLastWeight() {
        val id = users.values.single().getString("id")
        // Fixture: one earlier weigh-in of 81.5 kg and a 75 kg goal, held by the backend under the
        // logged-in user's id.
        weights[id] = mutableListOf(JSONObject().put("weight", 81.5).put("bmi", 28.2).put("measure_date", "2024-03-01 08:00:00").put("scale_type", 0))
        weightGoals[id] = JSONObject().put("weight_goal", 75).put("user_current_weight", 81.5).put("weekly_weight_goal", 0.5).put("maintenance", false)
            .put("enabled", true).put("created_at", "2024-03-01 08:00:00").put("updated_at", "2024-03-01 08:00:00")
        LoginListenersManager.getInstance().handle(JSONObject()).observeForever { }
        // Waits for both the goal and the stored weight, so the new report is compared against
        // 81.5 kg: 81.9 − 81.5 = 0.4 kg gained.
        await("the last weight and the goal") { WeightGoalManager.getCurrentGoal()?.weightGoal == 75f && background { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }.isNotEmpty() }
        val sheet = reportFromPage(openWeightPage()) {
            val picker = it.childFragmentManager.find<ManualWeightSelectFragment>()!!
            picker.view<WeightPicker>(R.id.weightPicker).initialValue = 81.9f
            picker.view<DictionaryButton>(R.id.confirmBtn).performClick()
        }
        val done = sheet.childFragmentManager.find<DoneWeightFragment>()!!
        val tip = done.view<DictionaryTextView>(R.id.lblTip)
        // the gain message is drawn at random from the gain labels, each naming the change
        await("a gain message naming 0.4 kg") { idle(); tip.text.toString() in listOf("Your weight went up 0.4 kg. Small steps can help.",
            "Up 0.4 kg since your last weigh-in. Weight changes from day to day, keep going!") }
    }

    @Test
    fun aWeightFromTheScaleIsReportedLikeAHandMadeOne() {
        // The DIGITAL_SCALE preference is set before the page opens, as in the other scale test.
        Core.instance.sharedPreferences.edit().putBoolean("DIGITAL_SCALE", true).commit()
        // Gender and a 175 cm height are set on the user before weighing. The report is then
        // checked for a positive body_fat.
        UserEvvolor.getInstance().apply { gender = 1; heightUser = 175f }
        val scale = StandInScale(StandInScale.Kind.BENDA)
        reportFromPage(openWeightPage()) {
            it.childFragmentManager.find<WeightMenuFragment>()!!.view<View>(R.id.btnSyncScale).performClick()
            idle()
            scale.weigh(72.5, 500)
        }
        val sent = Backend.received("/user/weight").single()
        assertEquals(72.5, sent.getDouble("weight"), 0.001)
        // The scale_type this test expects for a report from the BENDA scale.
        assertEquals(6, sent.getInt("scale_type"))
        assertTrue(sent.getDouble("body_fat") > 0)
    }

    @Test
    fun backFromTheScaleSearchThenCloseClosesTheReport() {
        Core.instance.sharedPreferences.edit().putBoolean("DIGITAL_SCALE", true).commit()
        StandInScale(StandInScale.Kind.HETAI)
        val pager = openWeightPage().childFragmentManager.find<WeightPagerFragment>()!!
        pager.view<View>(R.id.addWeightBtn).performClick()
        idle()
        val sheet = pager.childFragmentManager.find<ReportWeightMenuBottomSheet>()!!
        sheet.childFragmentManager.find<WeightMenuFragment>()!!.view<View>(R.id.btnSyncScale).performClick()
        idle()
        // Back returns from the scale search to the menu inside the same sheet. Closing after that
        // must still dismiss the whole sheet, so isAdded turns false.
        sheet.childFragmentManager.find<SyncWeightFragment>()!!.view<View>(R.id.backBtn).performClick()
        idle()
        sheet.view<View>(R.id.close).performClick()
        idle()
        assertTrue(!sheet.isAdded)
    }

    @Test
    fun theBmiSheetShowsTheStoredBmiWithItsRange() {
        // One stored weight of 81.5 kg with BMI 28.2. The page reads it from the database, so no
        // backend fixture is needed.
        background { WeightDatabase.getInstance().weightHistory().insert(listOf(com.evvolor.weightlib.model.MeasureWeight(81.5f, 28.2f, "2024-03-01 08:00:00", 0))) }
        val pager = openWeightPage().childFragmentManager.find<WeightPagerFragment>()!!
        await("the BMI") { pager.view<DictionaryTextView>(R.id.currentBmiLbl).text.toString() == "28.2" }
        pager.view<View>(R.id.bmiScaleViewContainer).performClick()
        idle()
        val sheet = pager.childFragmentManager.find<BmiBottomSheet>()!!
        assertEquals("28.2", sheet.view<DictionaryTextView>(R.id.lblBmi).text.toString())
        // 28.2 falls in the 25 to 29.9 band, so the sheet's tip names that range.
        assertEquals("A BMI from 25 to 29.9 is in the overweight range.", sheet.view<DictionaryTextView>(R.id.lblTip).text.toString())
    }

    @Test
    fun theWeightHistoryFillsTheWeekGraph() {
        // Dated now, so the single weight falls in the current week.
        val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        weights[users.values.single().getString("id")] = mutableListOf(JSONObject().put("weight", 80.0).put("bmi", 27.7).put("measure_date", today).put("scale_type", 0))
        val login = LoginListenersManager.getInstance().handle(JSONObject())
        login.observeForever { }
        await("the weight history") { background { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }.isNotEmpty() }
        val graph = openWeightPage().childFragmentManager.find<WeightProgressGraphFragment>()!!
        // The progress bar turning GONE marks the end of loading. Because a weight exists, the
        // parent's noDataMessage must then stay hidden.
        await("the graph") { graph.view<ProgressBar>(R.id.weightGraphPB).visibility == View.GONE }
        assertEquals(View.GONE, graph.requireParentFragment().view<View>(R.id.noDataMessage).visibility)
    }

    /** The weight page's Week graph, drawn with a weight held for now. */
    private fun weekGraphWithTodaysWeight(): LineGraphView {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        // Inserted straight into the database and dated now, so it lands in the Week graph's
        // current week.
        background { WeightDatabase.getInstance().weightHistory().insert(listOf(com.evvolor.weightlib.model.MeasureWeight(80f, 27.7f, now, 0))) }
        val graph = openWeightPage().childFragmentManager.find<WeightProgressGraphFragment>()!!.view<LineGraphView>(R.id.lineGraph)
        // A drawn point moves a child away from translationY 0, which is how these tests find
        // points. frames then lets the layout settle before positions are read.
        await("the drawn weight") { graph.children.any { it.translationY != 0f } }
        frames()
        return graph
    }

    /**
     * The view's left and top in window coordinates, as [x, y].
     */
    private val View.inWindow: IntArray get() = IntArray(2).also { getLocationInWindow(it) }

    @Test
    fun todaysWeightSitsUnderTodayInTheTitledWeek() {
        val graph = weekGraphWithTodaysWeight()
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // this list. For example, Tuesday is 3, which gives index 2.
        val today = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        val label = listOf(R.id.firstWeekDay, R.id.secondWeekDay, R.id.thirdWeekDay, R.id.fourthWeekDay, R.id.fifthWeekDay, R.id.sixthWeekDay, R.id.seventhWeekDay)
            .map { graph.findViewById<TextView>(it) }.single { it.text.toString() == Dictionary.get("${today}_short_name") }
        // drawing the point moves its column's hidden button onto it
        val point = graph.children.single { it.translationY != 0f }
        // Compares horizontal centres, with a 1 px tolerance for rounding.
        assertEquals(label.inWindow[0] + label.width / 2f, point.inWindow[0] + point.width / 2f, 1f)
    }

    @Test
    fun theWeekGraphsAxisValuesStandBesideTheirLines() {
        val graph = weekGraphWithTodaysWeight()
        val values = listOf(R.id.firstValue, R.id.secondValue, R.id.thirdValue, R.id.fourthValue).map { graph.findViewById<TextView>(it) }
        val lines = listOf(R.id.firstDottedLine, R.id.secondDottedLine, R.id.thirdDottedLine, R.id.fourthDottedLine).map { graph.findViewById<View>(it) }
        // The four labels, in id order, as drawn for a single 80 kg weight.
        assertEquals(listOf("0", "80", "85", "90"), values.map { it.text.toString() })
        // Four distinct tops mean each label sits at its own height.
        assertEquals(4, values.map { it.inWindow[1] }.distinct().size)
        values.zip(lines).forEach { (value, line) ->
            assertEquals(line.inWindow[1] + line.height, value.inWindow[1] + value.height)
            assertTrue(value.inWindow[0] + value.width <= line.inWindow[0])
        }
    }

    @Test
    fun aTapOnMondaysPointSelectsMondayInAWeekWithEmptyDays() {
        // last week's Monday and Wednesday (the user's weeks start on Monday): both past on any weekday
        val monday = LocalDate.now().minusWeeks(1).with(DayOfWeek.MONDAY)
        // 82 kg on Monday and 80 kg on Wednesday. The tip therefore first reads the later 80 kg,
        // and Monday's point is the higher one.
        weights[users.values.single().getString("id")] = listOf(82.0 to monday, 80.0 to monday.plusDays(2)).map { (weight, day) ->
            JSONObject().put("weight", weight).put("bmi", 28.0).put("measure_date", "$day 08:00:00").put("scale_type", 0) }.toMutableList()
        LoginListenersManager.getInstance().handle(JSONObject()).observeForever { }
        await("the weight history") { background { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }.size == 2 }
        val page = openWeightPage()
        // Tapping left moves to the previous week. Several graph fragments exist, so the visible
        // one is picked by isShown.
        page.childFragmentManager.find<WeightGraphDaysFragment>()!!.view<View>(R.id.direction_left).tap()
        val shown = page.childFragmentManager.allFragments.filterIsInstance<WeightProgressGraphFragment>().single { it.requireView().isShown }
        val graph = shown.view<LineGraphView>(R.id.lineGraph)
        await("last week's two points") { graph.children.count { it.translationY != 0f } == 2 }
        // Scrolled into view so that the touch below lands on the point.
        graph.scrollIntoView()
        // the selected day's tip reads its weight whole: the text fits inside the tip's box
        fun tipReads(weight: String) = shown.view<ViewGroup>(R.id.balloon).children.filterIsInstance<TextView>().single().let {
            assertEquals(weight, it.text.toString())
            assertTrue(it.paint.measureText(weight) <= it.width - it.totalPaddingLeft - it.totalPaddingRight)
        }
        tipReads("80 kg")
        // Monday's higher point lies in the graph's top-left corner, where the empty days' unplaced buttons stack
        graph.children.filter { it.translationY != 0f }.minBy { it.x }.touchMiddle()
        tipReads("82 kg")
    }

    @Test
    fun theGraphsPeriodTabsSwitchInAnyOrder() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // Thirteen weights 15 days apart, each step being 15 × 86,400,000 ms, reaching 180 days
        // back. This gives every period tab, down to the week with today's weight, at least one
        // point.
        val days = (0..12).map { format.format(Date(System.currentTimeMillis() - it * 15L * 86_400_000)) }
        background { WeightDatabase.getInstance().weightHistory().insert(days.map { com.evvolor.weightlib.model.MeasureWeight(80f, 27.7f, it, 0) }) }
        val pager = openWeightPage().childFragmentManager.find<WeightPagerFragment>()!!
        // Month -> 3 months and 6 months -> Month once left the old tip anchored to a removed day
        for (tab in listOf(R.id.weight_graph_1_month, R.id.weight_graph_3_month, R.id.weight_graph_6_month,
                R.id.weight_graph_1_month, R.id.weight_graph_year, R.id.weight_graph_week)) pager.view<View>(tab).tap()
    }

    @Test
    fun theWeightPartOfTheGoalsPageHidesItsBarAndPublishesItsHeight() {
        background { WeightDatabase.getInstance().weightHistory().insert(listOf(com.evvolor.weightlib.model.MeasureWeight(81.5f, 28.2f, "2024-03-01 08:00:00", 0))) }
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // as the goals page's weight container holds it
        val part = GoalWeightDomainFragment()
        // commitNow adds the fragment synchronously, so its view exists for the next assertion.
        home.supportFragmentManager.beginTransaction().add(R.id.fragments_domains_frame, part, "GoalWeightDomainFragment").commitNow()
        assertEquals(View.GONE, part.view<View>(R.id.actionBarParent).visibility)
        // Read from the activity's ViewModel store. Each poll idles the main looper until
        // weightDomainHeight has a value.
        val heights = ViewModelProvider(home)[FragmentsScreenHeightModel::class.java]
        await("the height") { idle(); heights.weightDomainHeight.value != null }
    }
}
