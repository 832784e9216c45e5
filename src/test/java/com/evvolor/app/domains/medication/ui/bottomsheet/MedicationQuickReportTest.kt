/*
 * Walks the medication quick report sheet from start to end. The test seeds a daily 09:00 dose,
 * shows the sheet on the home activity and takes the first dose, which brings up the edit stage.
 * From there it opens the info page, goes back with the sheet's back button, then marks the dose
 * skipped and saves. reportStatuses reads every report the faked backend received, so the test
 * expects Taken and then Skipped, after which the sheet is gone. The resumed helpers search nested
 * fragment managers depth first for the resumed fragment of a type.
 */
package com.evvolor.app.domains.medication.ui.bottomsheet

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.MedicationData
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationDosage
import com.evvolor.medication.models.MedicationMeasurement.Status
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
class MedicationQuickReportTest {

    /**
     * Returns the first resumed fragment of the type, searching each fragment's children when it
     * does not match itself; null if there is none.
     */
    private fun FragmentManager.resumed(type: Class<*>): Fragment? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it) && it.isResumed) it else it.childFragmentManager.resumed(type) }

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified F : Fragment> FragmentManager.resumed(): F? = resumed(F::class.java) as F?

    private fun reportStatuses() = Backend.received("/medication/medication-reports/store")
        .map { it.getJSONArray("items").getJSONObject(0).getInt("status_id") }

    @Test
    fun doseIsReportedFromTheQuickReportThenEditedAndItsInfoShown() {
        useBackend()
        logIn()
        background {
            val dao = MedicationsDatabase.getInstance().medications()
            dao.insertMedicationSearchItemsIgnore(listOf(MedicationSearchItem().apply { medicationId = 2 }))
            dao.insertSchedules(listOf(MedicationSchedule(2, ScheduleType.Daily.value, "2024-05-01").apply {
                weekDays = (0..7).toList(); times = listOf("09:00")
            }))
            dao.insertDosage(listOf(MedicationDosage(medicationId = 2, updatedAtLocal = "2024-05-01").apply { amount = 0.6f }))
        }
        val fm = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().supportFragmentManager
        // This tag is also what the final check looks up to confirm the sheet has closed.
        MedicationQuickReportBottomSheet().show(fm, "MedicationQuickReportBottomSheet")

        await("the quick report") { fm.resumed<MedicationQuickReportFragment>()?.view?.findViewById<RecyclerView>(R.id.quickReportRV)?.findViewHolderForAdapterPosition(0) != null }
        fm.resumed<MedicationQuickReportFragment>()!!.requireView().findViewById<RecyclerView>(R.id.quickReportRV)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.takeBtn).performClick()
        // Taking the dose both sends a report and moves the sheet to its edit stage.
        await("the report and the edit stage") { reportStatuses().isNotEmpty() && fm.resumed<EditReportFragment>() != null }
        assertEquals(listOf(Status.Taken.ordinal), reportStatuses())

        fm.resumed<EditReportFragment>()!!.requireView().findViewById<View>(R.id.infoBtn).performClick()
        await("the info") { fm.resumed<MedicationInfoFragment>() != null }
        // The expected title is the dictionary entry for the medication's dosage title key, and
        // the key itself when there is no entry.
        val titleKey = MedicationData.getByValue(2).dosageTitleKey
        assertEquals(Dictionary.get(titleKey, titleKey), fm.resumed<MedicationInfoFragment>()!!.requireView().findViewById<TextView>(R.id.title).text.toString())
        // The back button belongs to the sheet, not to the info fragment.
        fm.resumed<MedicationQuickReportBottomSheet>()!!.requireView().findViewById<View>(R.id.topBackBtn).performClick()
        await("back to edit") { fm.resumed<EditReportFragment>() != null }

        val edit = fm.resumed<EditReportFragment>()!!.requireView()
        edit.findViewById<View>(R.id.skipBtn).performClick()
        // Choosing skip and then saving sends a second report for the same dose.
        edit.findViewById<View>(R.id.save).performClick()
        await("the edited report") { reportStatuses().size == 2 }
        // Index 1 is the edited report, sent after the first Taken.
        assertEquals(Status.Skipped.ordinal, reportStatuses()[1])
        await("the sheet closed") { fm.findFragmentByTag("MedicationQuickReportBottomSheet") == null }
    }
}
