/*
 * Checks two MedicationsUtils helpers. isScheduleType must match schedule value 16 with Weekly but
 * not Daily, and value 2 not with Weekly. optimizeByRegistrationWeek must move a date in the
 * registration week forward to the registration day, and must leave a date from an earlier week as
 * it is.
 */
package com.evvolor.app.domains.medication

import com.evvolor.app.domains.medication.util.MedicationsUtils
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.core.UserEvvolor
import com.evvolor.medication.models.ScheduleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MedicationsUtilsTest {

    @Test
    fun theScheduleTypeIsTheMedicationsAndGoalsStartOnTheRegistrationDay() {
        assertTrue(MedicationsUtils.isScheduleType(16, ScheduleType.Weekly))
        assertFalse(MedicationsUtils.isScheduleType(16, ScheduleType.Daily))
        assertFalse(MedicationsUtils.isScheduleType(2, ScheduleType.Weekly))

        val weekStart = DateUtils.getStartOfWeekDate()
        // Registration two days after the start of this week, so it falls in the same week and
        // after the week's first day.
        val registration = Calendar.getInstance().apply { time = weekStart; add(Calendar.DATE, 2) }.time.toServerString()
        UserEvvolor.getInstance().setDateRegisDate(registration)
        // The week's start lies in the registration week but before registration, so the
        // registration day is returned.
        assertEquals(registration, MedicationsUtils.optimizeByRegistrationWeek(weekStart.toServerString()))
        val lastWeek = Calendar.getInstance().apply { time = weekStart; add(Calendar.DATE, -7) }.time.toServerString()
        // A date from the week before registration comes back unchanged.
        assertEquals(lastWeek, MedicationsUtils.optimizeByRegistrationWeek(lastWeek))
    }
}
