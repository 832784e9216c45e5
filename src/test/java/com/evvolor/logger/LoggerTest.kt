package com.evvolor.logger

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun theFileLoggerWritesItsLogFiles() {
        Logger.i("LoggerTest", "written to the file log")
        val logger = Logger.getInstance()
        val dir = LoggerUtils.getLogDirectory(RuntimeEnvironment.getApplication(), logger.rootDirectory, logger.subDirectory)
        com.evvolor.await("the log file") { dir.listFiles().orEmpty().any { it.readText().contains("written to the file log") } }
    }
}
