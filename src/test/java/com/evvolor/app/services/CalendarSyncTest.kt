/*
 * Checks that the scheduled calendar sync sends the calendar once its work runs, and that stopping
 * it cancels that work. The work is run by class name with runEnqueued, and the cancellation is
 * read back from WorkManager through the CALENDAR_SCHEDULED tag.
 */
package com.evvolor.app.services

import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.Backend
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.await
import com.evvolor.core.SDKsLink
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalendarSyncTest {

    @Test
    fun theScheduledCalendarSyncSendsTheCalendarUntilItIsStopped() {
        useBackend()
        logIn()
        SDKsLink.getInstance().handle("CALENDAR_SCHEDULE")

        runEnqueued("com.evvolor.app.services.SimpleJobService")
        await("the calendar") { Backend.received("/user/calendar/events").isNotEmpty() }
        // Exactly one calendar request is sent, and its calendar array is empty.
        assertEquals(0, Backend.received("/user/calendar/events").single().getJSONArray("calendar").length())

        SDKsLink.getInstance().handle("CALENDAR_STOP")
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("CALENDAR_SCHEDULED").get()
        // isNotEmpty matters: all on an empty list is true, so without it a tag with no work would
        // pass.
        assertTrue(work.isNotEmpty() && work.all { it.state == WorkInfo.State.CANCELLED })
    }
}
