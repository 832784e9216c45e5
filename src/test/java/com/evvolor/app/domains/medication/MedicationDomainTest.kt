/*
 * Seeds the medication database with a daily 09:00 schedule and a 0.6 dosage for medication 2. It
 * then opens the medication page on the home activity and taps Take on today's first row. Finally
 * it reads the report the faked backend received and checks its status and time. resumedDay
 * searches the fragment tree depth first, because the day page is reached through nested child
 * fragment managers.
 */
package com.evvolor.app.domains.medication

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.domains.medication.ui.domain.MedicationDayFragment
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.MedicationSearchItem
import com.evvolor.medication.models.ScheduleType
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicationDomainTest {

    /**
     * A getter, so each use asks the database singleton for its DAO.
     */
    private val dao get() = MedicationsDatabase.getInstance().medications()

    /**
     * Returns the first resumed MedicationDayFragment, looking into a fragment's children when the
     * fragment itself does not match. A day page that exists but is not resumed is passed over,
     * and the result is null when none is found.
     */
    private fun FragmentManager.resumedDay(): MedicationDayFragment? =
        fragments.firstNotNullOfOrNull { if (it is MedicationDayFragment && it.isResumed) it else it.childFragmentManager.resumedDay() }

    @Test
    fun todaysScheduledDoseIsShownOnTheMedicationPageAndTakenFromIt() {
        useBackend()
        logIn()
        // The rows are written before the activity is built, so the page finds them on its first
        // load.
        background {
            dao.insertMedicationSearchItemsIgnore(listOf(MedicationSearchItem().apply { medicationId = 2 }))
            dao.insertSchedules(listOf(MedicationSchedule(2, ScheduleType.Daily.value, "2024-05-01").apply {
                // weekDays spans 0 through 7, so the schedule covers whichever weekday the test
                // runs on.
                weekDays = (0..7).toList(); times = listOf("09:00")
            }))
            dao.insertDosage(listOf(MedicationDosage(medicationId = 2, updatedAtLocal = "2024-05-01").apply { amount = 0.6f }))
        }

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        object : ManageFragments {}.addFragment(home, MedicationDomainFragment())
        await("today's page") { home.supportFragmentManager.resumedDay() != null }
        val list = home.supportFragmentManager.resumedDay()!!.requireView().findViewById<RecyclerView>(R.id.medicationsRV)
        // A view holder at position 0 means today's dose row has been bound.
        await("today's dose") { list.findViewHolderForAdapterPosition(0) != null }

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.takeBtn).performClick()
        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        // single() fails if the tap sent more than one report.
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        // The status is sent as the ordinal of Taken, and the time is the schedule's 09:00.
        assertEquals(MedicationMeasurement.Status.Taken.ordinal, sent.getInt("status_id"))
        assertEquals("09:00", sent.getString("time"))
    }
}
