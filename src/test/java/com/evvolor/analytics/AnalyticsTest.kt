/*
 * Checks that clicks on EvvolorButton become analytics events in the Segment client's disk queue.
 * One button is named with the single segment attribute, and the other with segment_version and
 * segment_name. The test only reads the queue files, so it passes once both names and the Button
 * Pressed label appear, in any order.
 */
package com.evvolor.analytics

import android.content.Context
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.await
import evvolor.com.widgets.EvvolorButton
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /** What the Segment client holds for sending: its disk queue. */
    private fun queued(): String {
        // getDir creates the directory if it is missing, so an empty queue yields no files and an
        // empty string.
        val dir = RuntimeEnvironment.getApplication().getDir("segment-disk-queue", Context.MODE_PRIVATE)
        // ISO-8859-1 maps every byte to a character, so any file contents decode without error.
        // The file texts are joined with commas.
        return dir.listFiles().orEmpty().joinToString { File(it.path).readText(Charsets.ISO_8859_1) }
    }

    @Test
    fun widgetClicksAreBuiltIntoEventsAndHandedToTheSegmentClient() {
        // The themed wrapper lets the button's styled attributes resolve.
        val app = android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val legacy = EvvolorButton(app, Robolectric.buildAttributeSet().addAttribute(R.attr.segment, "start_button").build())
        val named = EvvolorButton(app, Robolectric.buildAttributeSet().addAttribute(R.attr.segment_version, "2")
            .addAttribute(R.attr.segment_name, "continue_button").build())
        // Setting a listener also makes each button clickable before performClick is called.
        legacy.setOnClickListener { }
        named.setOnClickListener { }
        legacy.performClick()
        named.performClick()
        await("both clicks in the Segment queue") {
            queued().let { it.contains("start_button") && it.contains("continue_button") && it.contains("Button Pressed") }
        }
    }
}
