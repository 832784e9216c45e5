/*
 * Hooks Logger callbacks: onCreate prints user and version details, and onFilledUp sends the log
 * through AmazonLog.
 */
package com.evvolor.app.util

import com.evvolor.core.aws.AmazonLog
import com.evvolor.logger.Logger

class LoggerListener: Logger.LogListener {
    override fun onCreate() {
        Helpers.printUserAndVersionName()
    }

    override fun onFilledUp() {
        AmazonLog.sendLog()
    }
}
