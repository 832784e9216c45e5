/*
 * Defines a logger whose implementers log a level and message with or without a throwable, persist
 * an entry and build one for a context. The default methods are aliases only. Each forwards to
 * logMessage, to logWithException or to createLogEntry, so each alias behaves exactly like its
 * target.
 */
package app.log

import android.content.Context
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * The SDK's logger. Some calls have other names.
 */
interface PilgrimLogger2 {
    fun persistLogEntry(entry: PilgrimLogEntry?)

    fun logWithException(level: LogLevel, message: String?, exception: Throwable?)

    fun logThrowable(level: LogLevel, message: String?, throwable: Throwable?)

    /**
     * No alias forwards here, nor to logThrowable or the three-argument log; implementers alone
     * give these their behaviour.
     */
    fun logLevelMessage(level: LogLevel, message: String?)

    fun logMessage(level: LogLevel, message: String?)

    fun createLogEntry(context: Context?): PilgrimLogEntry

    fun log(level: LogLevel, message: String?, exception: Throwable?)

    fun log(level: LogLevel, message: String?) = logMessage(level, message)

    fun logException(level: LogLevel, message: String?, exception: Throwable?) = logWithException(level, message, exception)

    fun write(level: LogLevel, message: String?) = logMessage(level, message)

    fun record(level: LogLevel, message: String?) = logMessage(level, message)

    fun record(level: LogLevel, message: String?, exception: Throwable?) = logWithException(level, message, exception)

    fun newEntry(context: Context?): PilgrimLogEntry = createLogEntry(context)
}
