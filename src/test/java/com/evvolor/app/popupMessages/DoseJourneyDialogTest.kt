/*
 * Checks that a medication report at the highest listed dose makes the home page open the
 * goal-reached dialog with that dose in its title, and only once. The backend holds today's report
 * of 3.0 for medication id 2, and the login profile's medication-tracking feature lists that
 * medication with doses 1.8 and 3.0 for unit 1. The test waits for the report to reach the local
 * database, opens the home page, checks the title, closes the dialog, and opens a second home page
 * that must not show it again.
 */
package com.evvolor.app.popupMessages

import android.view.View
import android.widget.TextView
import backend.medicationData
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.GoalReachedDialogFragment
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The goal-reached dialog that the home page opens when a medication report reaches the highest dose. */
@RunWith(RobolectricTestRunner::class)
class DoseJourneyDialogTest {
    @Test
    fun aReportOfTheMedicationsHighestDoseOpensTheDoseJourneyDialogOnce() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        // dosage_amount 3.0 equals the last and largest entry of available_dosages below, which is
        // what makes this report the top dose.
        medicationData("ann@example.com").put("reports", JSONArray().put(JSONObject().put("id", 7).put("medication_id", 2).put("dosage_amount", 3.0)
            .put("dosage_unit_id", 1).put("tier_id", 1).put("time", "08:00").put("reported_for", today).put("status_id", 1)))
        val saxenda = JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
            .put("available_dosages", JSONObject().put("1", JSONArray().put(1.8).put(3.0)))
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "MEDICATION_TRACKING").put("data", JSONObject().put("available_medications", JSONArray().put(saxenda)))))))
        // The home page reads reports from the local database, so it is opened only after the
        // synced report is there; the query goes through background.
        await("the report") { background { MedicationsDatabase.getInstance().medications().getMedicationMeasurementsSync(today, today) }.isNotEmpty() }
        val first = home()
        await("the dose journey dialog") { first.supportFragmentManager.findFragmentByTag("GoalReachedDialogFragment") != null }
        val dialog = first.supportFragmentManager.findFragmentByTag("GoalReachedDialogFragment") as GoalReachedDialogFragment
        // The expected title is the dictionary text with its placeholder replaced by the dose,
        // giving a title containing "3.0".
        assertEquals(replacePlaceHolder(Dictionary.get("Dosage_celebrate_final_title", "Dosage_celebrate_final_title"), "3.0"),
            dialog.requireView().findViewById<TextView>(R.id.title).text.toString())
        dialog.requireView().findViewById<View>(R.id.close).performClick()
        // idle runs the main looper so the dismissal completes before isAdded is read.
        idle()
        assertFalse(dialog.isAdded)
        // shown once
        assertNull(home().supportFragmentManager.findFragmentByTag("GoalReachedDialogFragment"))
    }
}
