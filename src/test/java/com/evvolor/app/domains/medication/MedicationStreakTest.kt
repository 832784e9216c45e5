/*
 * Checks MedicationGamificationManager.detectStreak against the streak days kept in preferences.
 * reported stores past days as a JSON array of date strings under MEDICATION_STREAK_SET.
 * takenToday supplies today's single Taken measurement. The test expects a streak after unbroken
 * days, and after a gap a set that starts again from yesterday.
 */
package com.evvolor.app.domains.medication

import com.evvolor.app.domains.medication.managers.MedicationGamificationManager
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.medication.models.MedicationMeasurement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MedicationStreakTest {

    /**
     * The day a given number of days before now, in server string form.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -days) }.time.toServerString()

    private fun takenToday() = mutableListOf(MedicationMeasurement(reportedFor = daysAgo(0), status = MedicationMeasurement.Status.Taken.ordinal))

    /**
     * For example, [2, 1] is stored as a JSON array holding the dates of two days ago and
     * yesterday, in that order.
     */
    private fun reported(days: List<Int>) =
        evvolorPreferences.edit().putString("MEDICATION_STREAK_SET", days.joinToString(",", "[", "]") { "\"${daysAgo(it)}\"" }).commit()

    @Test
    fun fourteenDaysInARowMakeAStreakAndAGapStartsItAgain() {
        // Days 13 back to 1 plus today make 14 days in a row, and the stored count then reads "2".
        reported((13 downTo 1).toList())
        assertTrue(MedicationGamificationManager().detectStreak(takenToday()))
        assertEquals("2", evvolorPreferences.getString("MEDICATION_STREAK_COUNT", null))

        evvolorPreferences.edit().clear().commit()
        // Day 2 is missing, so no streak is found. The set is rewritten with only yesterday and
        // today.
        reported((15 downTo 3).toList() + 1)
        assertFalse(MedicationGamificationManager().detectStreak(takenToday()))
        assertEquals("[\"${daysAgo(1)}\",\"${daysAgo(0)}\"]", evvolorPreferences.getString("MEDICATION_STREAK_SET", null))
    }
}
