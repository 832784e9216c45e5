package com.evvolor.app.domains.activity

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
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

    @Test
    fun theActivityPageShowsTodaysActivitiesAndItsLogButtonOpensTheReportSheet() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        logIn(profile = JSONObject().put("registration_date", today))
        background {
            val day = DaysActivityManager.getInstance().today!!
            day.activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                activityTypeId = ManualActivityType.yoga.ordinal; duration = 40; convertedManualActivity = 40; start = "$today 08:00:00"
            })
            DaysActivityManager.getInstance().saveDay(day)
        }

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        object : ManageFragments {}.addFragment(home, ActivityDomainFragment())
        await("today's page") { home.supportFragmentManager.resumedDay() != null }
        val day: Fragment = home.supportFragmentManager.resumedDay()!!
        val list = day.requireView().findViewById<RecyclerView>(R.id.manualRV)
        await("today's activities") { (list.adapter?.itemCount ?: 0) > 0 }

        day.requireView().findViewById<View>(R.id.logActivityBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(day.childFragmentManager.findFragmentByTag("ManualActivity") is ManualActivityBottomSheet)
    }
}
