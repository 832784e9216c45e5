/*
 * Exercises the activity domain's day pages inside the home activity. It covers three cases:
 * manual activities saved for a day appear in that day's list, an edited start time that lands on
 * another activity is refused, and activities logged on the picker sheets are kept locally and
 * sent to the fake backend. Days are written through DaysActivityManager on a background thread
 * before any page opens. A page is reached either through the home tab or by adding
 * ActivityDomainFragment and stepping left to yesterday. Day pages sit inside nested fragment
 * managers, so resumedDay searches them all.
 */
package com.evvolor.app.domains.activity

import android.app.Dialog
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.activityDays
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.ErrorDialog
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.domains.activity.manual.ManualActivityEditFragment
import com.evvolor.app.domains.activity.manual.SelectedManualActivityDetailsFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.popupMessages.home
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.tap
import com.evvolor.useBackend
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ActivityDomainTest {

    /**
     * Depth-first search. A resumed ActivityDayFragment is returned as soon as it is found;
     * otherwise each fragment's own child manager is searched. The first hit in list order wins,
     * and null means no day page is resumed yet.
     */
    private fun FragmentManager.resumedDay(): ActivityDayFragment? =
        fragments.firstNotNullOfOrNull { if (it is ActivityDayFragment && it.isResumed) it else it.childFragmentManager.resumedDay() }

    private fun openToday(): Fragment {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // An anonymous ManageFragments supplies the addFragment behaviour that places the domain
        // page into the home activity.
        object : ManageFragments {}.addFragment(home, ActivityDomainFragment())
        // The day page appears asynchronously after the add, so the test polls for it before
        // returning it.
        await("today's page") { home.supportFragmentManager.resumedDay() != null }
        return home.supportFragmentManager.resumedDay()!!
    }

    @Test
    fun theActivityPageListsTodaysManualActivitiesAndOneOpensForEdit() {
        useBackend()
        // Today in the server's date format. It serves both as the profile's registration date and
        // as the date part of each start time below.
        val today = Utils.dateFormatterServer.format(Date())
        logIn(profile = JSONObject().put("registration_date", today))
        // two manual activities the user logged today
        background {
            // The !! fails the test here if the manager holds no day for today. Both activities
            // are appended to that day's manual list, and the whole day is saved once.
            val day = DaysActivityManager.getInstance().today!!
            listOf(ManualActivityType.yoga to "08:00:00", ManualActivityType.swimming to "18:00:00").forEach { (type, start) ->
                day.activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                    // activityTypeId stores the enum's ordinal. start joins the date and time with
                    // a space, for example today followed by " 08:00:00".
                    activityTypeId = type.ordinal; duration = 40; convertedManualActivity = 40; this.start = "$today $start"
                })
            }
            DaysActivityManager.getInstance().saveDay(day)
        }
        val home = home()
        home.findViewById<View>(R.id.domain_tab).tap()

        val day = home.supportFragmentManager.resumedDay()!!
        val list = day.requireView().findViewById<RecyclerView>(R.id.manualRV)
        // Each poll first calls frames(200) and then counts the list's rows. The wait ends once
        // both saved activities are bound.
        await("today's activities") { frames(200); list.rows.size == 2 }
        list.rows.first().tap()
        val sheet = day.childFragmentManager.findFragmentByTag("ManualActivity") as ManualActivityBottomSheet
        // Tapping a row opens the ManualActivity sheet, and its only child must be the edit page.
        assertTrue(sheet.childFragmentManager.fragments.single() is ManualActivityEditFragment)
    }

    @Test
    fun anActivityMovedOntoALaterOneOfItsDayIsRefusedAsOverlapping() {
        useBackend()
        // Yesterday, from a Calendar moved back one day and formatted as the server formats dates.
        val yesterday = Utils.dateFormatterServer.format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        // The registration date is a week ago: 7 × 86,400,000 ms before now.
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date(System.currentTimeMillis() - 7 * 86_400_000L))))
        // yesterday's yoga at 01:00 and swimming at 02:00, 40 minutes each
        background {
            DaysActivityManager.getInstance().saveDay(DayActivityEntity().apply {
                date = yesterday
                listOf(ManualActivityType.yoga to "01", ManualActivityType.swimming to "02").forEach { (type, hour) ->
                    activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                        activityTypeId = type.ordinal; activityEffortId = 2; duration = 40; convertedManualActivity = 40
                        // Each activity runs 40 minutes from its hour, so yoga covers 01:00–01:40
                        // and swimming 02:00–02:40. Each is reported 50 minutes past its hour.
                        start = "$yesterday $hour:00:00"; reportedAt = "$yesterday $hour:50:00"
                    })
                }
            })
        }
        val today = openToday()
        // direction_left belongs to the domain fragment around the day page, so it is found on the
        // parent's view. Tapping it pages back one day.
        today.requireParentFragment().requireView().findViewById<View>(R.id.direction_left).tap()
        // The wait ends when a resumed day page exists and it is not today's page.
        await("yesterday's page") { today.parentFragmentManager.resumedDay().let { it != null && it !== today } }
        val day = today.parentFragmentManager.resumedDay()!!
        val list = day.requireView().findViewById<RecyclerView>(R.id.manualRV)
        await("yesterday's activities") { frames(200); list.rows.size == 2 }

        // the yoga edited to start an hour later, at the swimming's 02:00
        list.rows.first().tap()
        val sheet = day.childFragmentManager.findFragmentByTag("ManualActivity")!!
        // The edit button opens the details page inside the same sheet.
        sheet.requireView().findViewById<View>(R.id.editBtn).tap()
        val detailsPage = sheet.childFragmentManager.fragments.filterIsInstance<SelectedManualActivityDetailsFragment>().single()
        detailsPage.requireView().findViewById<View>(R.id.activityStartTimeET).tap()
        val timeSheet = (detailsPage.childFragmentManager.findFragmentByTag("TimeBottomSheetFragment") as DialogFragment).requireDialog()
        val clock = timeSheet.findViewById<RadialPickerLayout>(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)
        // One accessibility scroll-forward moves the clock's hour on by one, so yoga's 01:00
        // becomes 02:00, the swimming's start. The next assertion checks this.
        clock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null)
        assertEquals(2, clock.time.hour)
        timeSheet.confirm()
        detailsPage.requireView().findViewById<View>(R.id.reportBtn).tap()

        // Reporting the overlapping time shows an ErrorDialog whose title is the dictionary's
        // overlap header.
        val refused = ShadowDialog.getLatestDialog()
        assertTrue(refused is ErrorDialog && refused.isShowing)
        assertEquals(Dictionary.get("Overlapping_message_header"), refused.findViewById<TextView>(R.id.dialog_title).text.toString())
    }

    /** Taps the sheet's confirm button, which reads Done. */
    private fun Dialog.confirm() = findViewById<TextView>(R.id.confirmBtn).apply { assertEquals(Dictionary.get("Done_button"), text.toString()) }.tap()

    /**
     * Logs an activity from the day page as a user does: its start time picked on the time sheet's
     * clock, the hour moved on [hours] times, and the duration its picker offers. Gives the
     * picked time.
     */
    private fun report(day: Fragment, hours: Int): String {
        // logActivityBtn opens the ManualActivity sheet. Its type list binds later, hence the wait
        // for position 0.
        day.requireView().findViewById<View>(R.id.logActivityBtn).tap()
        val sheet = day.childFragmentManager.findFragmentByTag("ManualActivity")!!
        val types = sheet.requireView().findViewById<RecyclerView>(R.id.typesRV)
        await("the activity types") { types.findViewHolderForAdapterPosition(0) != null }
        // The first type in the list is chosen, whichever it is.
        types.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        val detailsPage = sheet.childFragmentManager.fragments.filterIsInstance<SelectedManualActivityDetailsFragment>().single()
        val details = detailsPage.requireView()
        // moderateBtn sets the effort; the last test expects activityEffortId 2 for it.
        details.findViewById<View>(R.id.moderateBtn).tap()
        details.findViewById<View>(R.id.activityStartTimeET).tap()
        val timeSheet = (detailsPage.childFragmentManager.findFragmentByTag("TimeBottomSheetFragment") as DialogFragment).requireDialog()
        val clock = timeSheet.findViewById<RadialPickerLayout>(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)
        // Each scroll-forward moves the clock on an hour, so hours = 1 and hours = 2 give two
        // different start times.
        repeat(hours) { clock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null) }
        // The picked time is read back from the clock as HH:mm; for example, hour 9 and minute 5
        // give "09:05".
        val picked = "%02d:%02d".format(clock.time.hour, clock.time.minute)
        timeSheet.confirm()
        details.findViewById<View>(R.id.durationET).tap()
        // The duration picker opens as the latest dialog and is confirmed at the value it offers.
        ShadowDialog.getLatestDialog().confirm()
        details.findViewById<View>(R.id.reportBtn).tap()
        return picked
    }

    @Test
    fun twoManualActivitiesTimedOnThePickerSheetAreKeptAndSent() {
        useBackend()
        val yesterday = Utils.dateFormatterServer.format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date(System.currentTimeMillis() - 7 * 86_400_000L))))
        val today = openToday()
        // yesterday's page, where any time of day is past
        today.requireParentFragment().requireView().findViewById<View>(R.id.direction_left).tap()
        await("yesterday's page") { today.parentFragmentManager.resumedDay().let { it != null && it !== today } }
        val day = today.parentFragmentManager.resumedDay()!!
        // Two reports, with the clock moved one and two hours, give two different start times on
        // the same day.
        val times = listOf(report(day, 1), report(day, 2))

        // activityDays holds what the fake backend received. The wait ends once one sent entry has
        // a record for yesterday containing both "date time" strings.
        await("the day sent") { activityDays.values.any { sent -> times.all { sent[yesterday]?.toString()?.contains("$yesterday $it") == true } } }
        // The saved day is read back from the database on a background thread, and exactly one day
        // must fall in the one-day range.
        val kept = background { DailyActivityDatabase.getInstance().dailyActivity().getDaysActivityRangeByDateSync(yesterday, yesterday) }
            .single().activity.manualActivities.map { Triple(it.start, it.duration, it.activityEffortId) }
        // the picker's 30 minutes, at a moderate effort
        assertEquals(times.map { Triple("$yesterday $it:00", 30, 2) }, kept)
    }
}
