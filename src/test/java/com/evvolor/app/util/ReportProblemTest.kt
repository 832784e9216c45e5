/*
 * Tests that the report-problem screen hands the zipped logs to a mail app. The test writes one
 * log line and waits until the logger's directory holds a file. It then opens
 * ReportProblemActivity and reads the intent it starts, whose EXTRA_INTENT holds the mail with the
 * subject and a zip from the app's file provider.
 */
package com.evvolor.app.util

import android.content.Intent
import android.net.Uri
import com.evvolor.await
import com.evvolor.logger.Logger
import com.evvolor.logger.LoggerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportProblemTest {

    @Test
    fun theReportMailCarriesTheZippedLogs() {
        Logger.i("ReportProblemTest", "a line for the report")
        val logger = Logger.getInstance()
        // The logger writes its file asynchronously, so the activity is not opened until a file
        // exists to zip.
        await("the log file") { LoggerUtils.getLogDirectory(RuntimeEnvironment.getApplication(), logger.rootDirectory, logger.subDirectory)?.listFiles().orEmpty().isNotEmpty() }

        val activity = Robolectric.buildActivity(ReportProblemActivity::class.java).setup().get()
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser intent does.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Report Problem Android Logs", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val zip = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.abbott.adc.freestyle.mfs.us.provider", zip.authority)
        assertTrue(zip.lastPathSegment!!.endsWith(".zip"))
        // The activity finishes once it has handed the mail on.
        assertTrue(activity.isFinishing)
    }
}
