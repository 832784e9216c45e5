/*
 * Tests the time-list sheet's Done button. The sheet is shown with a start time and a callback
 * that records what it hands back in picked. Done hands back the start time as a Date. When future
 * reporting is blocked and the time lies ahead, Done hands back nothing, and only the later
 * dismissal hands back a null date.
 */
package com.evvolor.app.util

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeListPickerTest {
    /**
     * Null until the sheet's callback runs, so it shows whether the callback has run at all.
     */
    private var picked: Pair<Date?, Boolean>? = null

    private fun pick(startTime: String, blockFuture: Boolean = false): TimeListBottomSheetFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The callback stores whatever the sheet hands back.
        val sheet = TimeListBottomSheetFragment(startTime = startTime, blockFutureReporting = blockFuture) { picked = it }
        sheet.show(activity.supportFragmentManager, "time")
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel and Done share the row: Done has a width and is tapped
        sheet.requireView().findViewById<DictionaryButton>(R.id.confirmBtn).tap()
        return sheet
    }

    @Test
    fun theConfirmedTimeIsHandedBack() {
        pick("07:45")
        // Only the hour and minute are checked, so the date the sheet puts on the time does not
        // matter.
        val time = Calendar.getInstance().apply { time = picked!!.first!! }
        assertEquals(7, time[Calendar.HOUR_OF_DAY])
        assertEquals(45, time[Calendar.MINUTE])
    }

    @Test
    fun aFutureTimeIsRefusedWhenFutureReportingIsBlocked() {
        // two minutes on is still today only before 23:58: the phone is where it is now the afternoon
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).hour)))
        val later = Calendar.getInstance().apply { add(Calendar.MINUTE, 2) }
        // The start time is two minutes from now in the new default zone, for example 15:12 when
        // it is 15:10.
        val sheet = pick("${later[Calendar.HOUR_OF_DAY]}:${later[Calendar.MINUTE]}", blockFuture = true)
        assertNull(picked)
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // The dismissal calls back with a null date, after Done had called back with nothing.
        assertNull(picked!!.first)
    }
}
