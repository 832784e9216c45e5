/*
 * Routes log messages to logcat and, when enabled, to the debug log table. It also builds
 * diagnostic entries annotated with the device's location and wifi state. Every log* override
 * forwards to log, which filters by the configured level before writing anywhere. persistLogEntry
 * writes whole entries straight to the table without that filter or the persist preference.
 */
package app.log

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.pilgrim.ServicesHolder
import com.ixtaren.internal.pilgrim.DeviceServices
import com.ixtaren.internal.util.ExceptionUtils
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * Pilgrim logger - writes logs both to diagnostic log, and to android logcat.
 */
@SuppressLint("LogNotTimber")
internal class PilgrimLogger(private val services: ServicesHolder,
                    private val device: DeviceServices) : PilgrimLogger2 {

    override fun persistLogEntry(entry: PilgrimLogEntry?) {
        services.database().table(DebugLogTable::class.java).insertEntry(entry)
    }

    override fun logWithException(level: LogLevel, message: String?, exception: Throwable?) = log(level, message, exception)

    override fun logThrowable(level: LogLevel, message: String?, throwable: Throwable?) = log(level, message, throwable)

    override fun logLevelMessage(level: LogLevel, message: String?) = log(level, message, null)

    override fun logMessage(level: LogLevel, message: String?) = log(level, message, null)

    /**
     * Adds at most one note, and all location being off takes precedence. Otherwise the
     * network-provider and wifi states are combined into a single note. With a null context,
     * nothing is checked and the entry has no notes.
     */
    override fun createLogEntry(context: Context?): PilgrimLogEntry {
        val populatedLogEntry = DiagnosticLogEntry(services.settings())
        if (context != null) {
            if (device.locationProvider().isAllLocationDisabled(context)) {
                populatedLogEntry.addNote("ALL LOCATION SERVICES ARE OFF!")
            } else {
                val networkProviderDisabled = device.locationProvider().isNetworkProviderDisabled(context)
                val wifiEnabled = device.wifi().isWifiEnabled(context)
                when {
                    // For example, network provider off and wifi on falls through to the next
                    // branch and adds only the network note.
                    networkProviderDisabled && !wifiEnabled ->
                        populatedLogEntry.addNote("NETWORK LOCATION PROVIDER IS OFF, WIFI IS OFF!")
                    networkProviderDisabled ->
                        populatedLogEntry.addNote("NETWORK LOCATION PROVIDER IS OFF!")
                    !wifiEnabled ->
                        populatedLogEntry.addNote("WIFI IS OFF!")
                }
            }
        }
        return populatedLogEntry
    }

    override fun log(level: LogLevel, message: String?, exception: Throwable?) {
        var entryMessage = message ?: ""
        var writeToLog = false
        // A level passes when its ordinal is at least the configured one. With the threshold at
        // WARN, a DEBUG call writes neither to logcat nor to the table.
        if (services.sdkPreferences().logLevel().ordinal <= level.ordinal) {
            writeToLog = true
            when (level) {
                // A null message is skipped for logcat, but the table can still receive an entry
                // for it.
                LogLevel.VERBOSE -> message?.let { Log.v(TAG, it) }
                LogLevel.DEBUG -> message?.let { Log.d(TAG, it) }
                LogLevel.INFO -> message?.let { Log.i(TAG, it) }
                LogLevel.WARN -> message?.let { Log.w(TAG, it) }
                LogLevel.ERROR -> when {
                    // The throwable is attached to logcat output only at ERROR level.
                    exception != null -> if (message != null) {
                        Log.e(TAG, message, exception)
                    }
                    else -> if (message != null) {
                        Log.e(TAG, message)
                    }
                }
            }
        }

        // The stack trace is added to the stored text at any level, not only at ERROR.
        exception?.let { entryMessage = message + " \n Exception: " + ExceptionUtils.getStackTraceString(it) }

        // Persisting needs both the level filter to pass and the persist preference to be on.
        if (writeToLog && services.sdkPreferences().isPersistLogsEnabled()) {
            services.database().table(DebugLogTable::class.java).insertMessage(level, entryMessage)
        }
    }

    private companion object {
        const val TAG = "PilgrimSdk"
    }
}
