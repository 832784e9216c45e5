/*
 * Walks the weight goal sheet through its stages. Each test opens WeightGoalBottomSheet at a
 * starting Stage and clicks through the child fragments it swaps into fragment_container, checking
 * the backend calls and the stored goal. setUp logs in a user of 85 kg at 170 cm with a weigh-in
 * dated now, and the goal durations are computed from that. assertGoalShownInWeeks checks the done
 * stage's week count and the goal date that a freshly added weight page shows for it.
 */
package com.evvolor.app.domains.weight.goal

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import backend.Backend
import backend.users
import backend.weightGoals
import com.evvolor.core.LoginListenersManager
import org.json.JSONObject
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.weight.WeightDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.view.pickers.WeightGoalPicker
import com.evvolor.app.view.pickers.WeightPicker
import com.evvolor.app.domains.weight.ManualWeightSelectFragment
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.useBackend
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.getWeightWithLabel
import com.evvolor.weightlib.model.MeasureWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeightGoalTest {
    @Before
    fun setUp() {
        useBackend()
        background { WeightDatabase.getInstance().clearAllTables() }
        // The profile and the user both hold 85 kg. The weigh-in below repeats that weight with a
        // BMI of 85 / 1.7² ≈ 29.4.
        logIn(profile = JSONObject().put("weight", "85")).apply { heightUser = 170f; weightUser = 85f }
        val today = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
        // This weigh-in is dated now. With it, setNewGoal in the first test leads to the goal
        // picker, whereas the third test replaces it with an older one and gets the weight picker
        // instead.
        background { WeightDatabase.getInstance().weightHistory().insert(listOf(MeasureWeight(85f, 29.4f, today, 0))) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The sheet as the home page opens it for a weight goal popup. */
    private fun openGoalSheet(stage: WeightGoalBottomSheet.Stage): WeightGoalBottomSheet {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // The stage is passed as its enum name under INITIAL_STAGE.
        val sheet = WeightGoalBottomSheet().apply { arguments = bundleOf("INITIAL_STAGE" to stage.name) }
        sheet.show(home.supportFragmentManager, "Weight Goal Success")
        idle()
        return sheet
    }

    /**
     * The stage fragment currently in fragment_container. It throws if none is there.
     */
    private fun WeightGoalBottomSheet.stage(): Fragment = childFragmentManager.findFragmentById(R.id.fragment_container)!!

    /** The done stage shows the weeks to the goal, and the weight page that the home page then opens shows its date. */
    private fun assertGoalShownInWeeks(sheet: WeightGoalBottomSheet, weeks: Int) {
        assertEquals("About $weeks weeks to your goal", sheet.stage().requireView().findViewById<DictionaryTextView>(R.id.recommendedWeightTime).text.toString())
        val page = WeightDomainFragment().also { object : ManageFragments {}.addFragment(sheet.requireActivity(), it) }
        // The expected date is today moved forward by the week count, so 14 weeks gives the date
        // 14 weeks from now, in the MMM dd, yyyy form.
        val date = "Goal date: " + SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.WEEK_OF_YEAR, weeks) }.time)
        // page.view and the inner views may not exist yet, hence the safe calls. Idling on each
        // poll lets the page build and fill its label.
        await("'$date' on the weight page") { idle(); page.view?.findViewById<View>(R.id.progressWeightView)?.findViewById<DictionaryTextView>(R.id.weightGoalAchievedByLbl)?.text?.toString() == date }
    }

    @Test
    fun theSuggestedGoalIsChosenSentAndShownAsDone() {
        val sheet = openGoalSheet(WeightGoalBottomSheet.Stage.GoalSuggestion)
        sheet.stage().requireView().findViewById<DictionaryButton>(R.id.setNewGoal).performClick()
        idle()
        // The stage swap can take more than one pass of the looper, so the check idles and polls.
        await("the goal picker") { idle(); sheet.stage() is ChooseGoalFragment }
        val choose = sheet.stage()
        choose.requireView().findViewById<WeightGoalPicker>(R.id.weightPicker).initialValue = 78f
        // Also checks that the confirm button's text is the dictionary entry for
        // OB_weight_setgoal_button.
        choose.requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply { assertEquals(Dictionary.get("OB_weight_setgoal_button"), text.toString()) }.tap()
        // Waits for a post that carries weight_goal, because other posts to this path may lack it.
        // The assertion below reads the last one.
        await("the new goal") { Backend.received("/user/weight/set-user-goal").any { it.has("weight_goal") } }
        await("the done stage") { idle(); sheet.stage() is DoneWeightGoalFragment }
        assertEquals(78.0, Backend.received("/user/weight/set-user-goal").last().getDouble("weight_goal"), 0.001)
        // The done stage shows the goal as getWeightWithLabel formats it, so the expected text is
        // built with the same function.
        assertEquals(getWeightWithLabel(78f), sheet.stage().requireView().findViewById<DictionaryTextView>(R.id.successValue).text.toString())
        await("the stored goal") { WeightGoalManager.getCurrentGoal()?.weightGoal == 78f }
        // 7 kg to lose from 85 kg at the backend's 0.5 kg a week
        assertGoalShownInWeeks(sheet, 14)
    }

    @Test
    fun aFailedGoalIsClosedOnTheBackendAndOffersANewOne() {
        // the goal the backend holds for the user, fetched by the app on its next login
        weightGoals[users.values.single().getString("id")]!!.put("weight_goal", 80.0).put("user_current_weight", 86.0).put("destination_goal_date", "2024-01-01")
        // Replays the login so the app fetches the changed goal. The await below waits until it is
        // stored.
        LoginListenersManager.getInstance().handle(JSONObject()).observeForever { }
        await("the goal") { idle(); WeightGoalManager.getCurrentGoal()?.weightGoal == 80f }
        val sheet = openGoalSheet(WeightGoalBottomSheet.Stage.GoalFailed)
        // Opening at GoalFailed posts the goal's status before any click, and the post must carry
        // achieved false.
        await("the goal's status") { Backend.received("/user/weight/set-user-goal-status").isNotEmpty() }
        assertFalse(Backend.received("/user/weight/set-user-goal-status").last().getBoolean("achieved"))
        sheet.stage().requireView().findViewById<View>(R.id.setNewGoal).performClick()
        idle()
        assertEquals(ChooseGoalFragment::class.java, sheet.stage().javaClass)
        // the new goal is enabled and dated again: 4 kg to lose from 85 kg
        sheet.stage().requireView().findViewById<WeightGoalPicker>(R.id.weightPicker).initialValue = 81f
        sheet.stage().requireView().findViewById<DictionaryButton>(R.id.confirmBtn).tap()
        // The new goal must be both 81 kg and enabled. The let yields null while there is no goal,
        // and == true turns that into false.
        await("the new goal") { idle(); WeightGoalManager.getCurrentGoal()?.let { it.weightGoal == 81f && it.enabled } == true }
        await("the done stage") { idle(); sheet.stage() is DoneWeightGoalFragment }
        // 4 kg at 0.5 kg a week is 8 weeks.
        assertGoalShownInWeeks(sheet, 8)
    }

    @Test
    fun aGoalReminderAfterThreeWeeksWithoutWeighingAsksForAWeightFirstAndAHealthyBmiEndsIt() {
        // Replaces setUp's weigh-in with a single older one. This makes setNewGoal open the weight
        // picker rather than the goal picker.
        background { WeightDatabase.getInstance().run { clearAllTables(); weightHistory().insert(listOf(MeasureWeight(85f, 29.4f, "2024-03-01 08:00:00", 0))) } }
        val sheet = openGoalSheet(WeightGoalBottomSheet.Stage.GoalSuggestion)
        sheet.stage().requireView().findViewById<DictionaryButton>(R.id.setNewGoal).performClick()
        await("the weight picker") { idle(); sheet.stage() is ManualWeightSelectFragment }
        // 60 kg at 170 cm is a BMI of about 20.8, which leads to HealthyBMIFragment.
        sheet.stage().requireView().findViewById<WeightPicker>(R.id.weightPicker).initialValue = 60f
        sheet.stage().requireView().findViewById<DictionaryButton>(R.id.confirmBtn).performClick()
        await("the healthy BMI stage") { idle(); sheet.stage() is HealthyBMIFragment }
        assertEquals(60.0, Backend.received("/user/weight").single().getDouble("weight"), 0.001)
        // On this stage, chooseNewGoal closes the whole sheet.
        sheet.stage().requireView().findViewById<DictionaryButton>(R.id.chooseNewGoal).performClick()
        idle()
        assertFalse(sheet.isAdded)
    }
}
