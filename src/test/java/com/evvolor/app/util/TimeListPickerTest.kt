package com.evvolor.app.util

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimeListPickerTest {
    private var picked: Pair<Date?, Boolean>? = null

    private fun pick(startTime: String, blockFuture: Boolean = false): TimeListBottomSheetFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = TimeListBottomSheetFragment(startTime = startTime, blockFutureReporting = blockFuture) { picked = it }
        sheet.show(activity.supportFragmentManager, "time")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<DictionaryButton>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun theConfirmedTimeIsHandedBack() {
        pick("07:45")
        val time = Calendar.getInstance().apply { time = picked!!.first!! }
        assertEquals(7, time[Calendar.HOUR_OF_DAY])
        assertEquals(45, time[Calendar.MINUTE])
    }

    @Test
    fun aFutureTimeIsRefusedWhenFutureReportingIsBlocked() {
        val later = Calendar.getInstance().apply { add(Calendar.MINUTE, 2) }
        assumeTrue("no later minute left today", later[Calendar.DAY_OF_YEAR] == Calendar.getInstance()[Calendar.DAY_OF_YEAR])
        val sheet = pick("${later[Calendar.HOUR_OF_DAY]}:${later[Calendar.MINUTE]}", blockFuture = true)
        assertNull(picked)
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(picked!!.first)
    }
}
