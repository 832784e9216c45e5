package com.evvolor.app.domains.activity

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.domains.activity.manual.ManualActivityEditFragment
import com.evvolor.app.domains.activity.manual.SelectedManualActivityDetailsFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.tap
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ActivityDomainTest {

    private fun FragmentManager.resumedDay(): ActivityDayFragment? =
        fragments.firstNotNullOfOrNull { if (it is ActivityDayFragment && it.isResumed) it else it.childFragmentManager.resumedDay() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openToday(): Fragment {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        object : ManageFragments {}.addFragment(home, ActivityDomainFragment())
        await("today's page") { home.supportFragmentManager.resumedDay() != null }
        return home.supportFragmentManager.resumedDay()!!
    }

    @Test
    fun theActivityPageListsTodaysManualActivitiesAndOneOpensForEdit() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        logIn(profile = JSONObject().put("registration_date", today))
        // two manual activities the user logged today
        background {
            val day = DaysActivityManager.getInstance().today!!
            listOf(ManualActivityType.yoga to "08:00:00", ManualActivityType.swimming to "18:00:00").forEach { (type, start) ->
                day.activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                    activityTypeId = type.ordinal; duration = 40; convertedManualActivity = 40; this.start = "$today $start"
                })
            }
            DaysActivityManager.getInstance().saveDay(day)
        }
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        frames()
        home.findViewById<View>(R.id.domain_tab).tap()

        val day = home.supportFragmentManager.resumedDay()!!
        val list = day.requireView().findViewById<RecyclerView>(R.id.manualRV)
        await("today's activities") { frames(200); list.rows.size == 2 }
        list.rows.first().tap()
        val sheet = day.childFragmentManager.findFragmentByTag("ManualActivity") as ManualActivityBottomSheet
        assertTrue(sheet.childFragmentManager.fragments.single() is ManualActivityEditFragment)
    }

    @Test
    fun aManualActivityReportedFromTheDayPageIsKeptAndSent() {
        useBackend()
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))
        val day = openToday()
        day.requireView().findViewById<View>(R.id.logActivityBtn).performClick()
        idle()
        val sheet = day.childFragmentManager.findFragmentByTag("ManualActivity")!!
        val types = sheet.requireView().findViewById<RecyclerView>(R.id.typesRV)
        await("the activity types") { types.findViewHolderForAdapterPosition(0) != null }
        types.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val details = sheet.childFragmentManager.fragments.filterIsInstance<SelectedManualActivityDetailsFragment>().single()
        details.requireView().findViewById<View>(R.id.moderateBtn).performClick()
        // what the start-time and duration pickers give back
        details.addManualActivityViewModel.setStartTime(Date(System.currentTimeMillis() - 3_600_000))
        details.addManualActivityViewModel.setDuration(30)
        details.requireView().findViewById<View>(R.id.reportBtn).performClick()

        await("the day sent") { Backend.received("/user/activity2").isNotEmpty() }
        val manual = background { DaysActivityManager.getInstance().today!!.activity.manualActivities }.last()
        assertEquals(30, manual.duration)
        assertEquals(2, manual.activityEffortId)
    }
}
