package com.evvolor.logger

import backend.s3Objects
import backend.secureConfig
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun theFileLoggerWritesItsLogFiles() {
        Logger.i("LoggerTest", "written to the file log")
        val logger = Logger.getInstance()
        val dir = LoggerUtils.getLogDirectory(RuntimeEnvironment.getApplication(), logger.rootDirectory, logger.subDirectory)
        // Files are written asynchronously, so the test polls every file in the directory for the
        // line.
        com.evvolor.await("the log file") { dir.listFiles().orEmpty().any { it.readText().contains("written to the file log") } }
    }

    @Test
    fun aLogFileThatFillsIsSentToTheLogsBucket() {
        useBackend()
        logIn()
        // This must be set before the home page starts, because the bucket name is read from this
        // configuration.
        secureConfig = JSONObject().put("logFiles", JSONObject().put("bucket", JSONObject().put("name", "logs")))
        // the home page fetches the AWS keys and the secure configuration, which names the logs' bucket
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        val prefs = Core.instance.sharedPreferences
        // Both keys must be stored before logging starts, or a full file would have nowhere to go.
        await("the keys and the bucket") { prefs.contains("aws_sessionToken") && prefs.contains("bucket_name_key") }

        // a file's worth of lines (510 KiB)
        repeat(600) { Logger.i("LoggerTest", "line $it " + "x".repeat(1000)) }
        // Uploads go under the bucket name as a prefix.
        await("the logs in the bucket") { s3Objects.keys.any { it.startsWith("logs/") } }
        val zip = ZipInputStream(s3Objects.entries.first { it.key.startsWith("logs/") }.value.inputStream())
        assertTrue(generateSequence { zip.nextEntry }.any { String(zip.readBytes()).contains("line 1 x") })
    }
}
