/*
 * Writes debugging attachments into the shared folder managed by PilgrimDebuggingFileProvider and
 * returns content Uris for them. buildLogs calls four builders in turn: SDK debug info, Chucker
 * network transactions as JSON, the given log items as text, and a copy of the SDK database. It
 * catches and logs each builder's failure, so one missing attachment does not stop the others.
 * Text attachments go through buildAttachmentFileUri, which creates a new file under the given
 * name and yields null when that file already exists or cannot be made.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrimsdk.debugging.chucker.TransactionDao
import com.google.gson.Gson
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFileHelper {

    @JvmStatic
    @Throws(IOException::class)
    fun buildChuckLogsFile(context: Context, fileName: String): Uri? {
        val chuckerDb = context.getDatabasePath("chucker.db")

        // Reads Chucker's transactions table in place and exports it as JSON.
        return SQLiteDatabase.openDatabase(chuckerDb.absolutePath, null, SQLiteDatabase.OPEN_READWRITE)?.use { database ->
            database.query("transactions", null, null, null, null, null, null)?.use { cursor ->
                val transactions = mutableListOf<TransactionDao>()

                // Walks every row. An empty table still produces a file containing the JSON "[]".
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        transactions.add(cursorToTransactionDao(cursor))
                        cursor.moveToNext()
                    }
                }

                val jsonString = Gson().toJson(transactions)
                buildAttachmentFileUri(context, fileName, jsonString)
            }
        }
    }

    /**
     * Reads columns by position, 1 to 22, so it depends on the column order of the transactions
     * table. Column 0 is never read, and integer flags count as true when nonzero.
     */
    private fun cursorToTransactionDao(cursor: Cursor): TransactionDao {
        return TransactionDao(
            id = cursor.getLong(1),
            requestDate = cursor.getLong(2),
            responseDate = cursor.getLong(3),
            tookMs = cursor.getString(4),
            protocol = cursor.getString(5),
            method = cursor.getString(6),
            host = cursor.getString(7),
            path = cursor.getString(8),
            scheme = cursor.getString(9),
            responseCode = cursor.getLong(10),
            requestPayloadSize = cursor.getString(11),
            responsePayloadSize = cursor.getString(12),
            error = cursor.getString(13),
            isSsl = cursor.getInt(14) != 0,
            status = cursor.getInt(15),
            url = cursor.getString(16),
            queryParams = cursor.getString(17),
            tlsVersion = cursor.getLong(18),
            cipherSuite = cursor.getString(19),
            requestPayload = cursor.getString(20),
            responsePayload = cursor.getString(21),
            isResponseImage = cursor.getInt(22) != 0
        )
    }

    @JvmStatic
    @Throws(IOException::class)
    fun buildPilgrimLogsFile(context: Context, fileName: String, logs: List<DebugLogItem>): Uri? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Each item adds its timestamp, a newline, then its toString() with no separator after it,
        // so the next timestamp follows it directly. An empty list gives an empty file.
        val logString = logs.fold(StringBuilder()) { sb, it ->
            sb.append(sdf.format(Date(it.timestamp))).append('\n').append(it.toString())
        }.toString()

        return buildAttachmentFileUri(context, fileName, logString)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun buildPilgrimDebugInfoFile(context: Context, fileName: String): Uri? {
        return buildAttachmentFileUri(context, fileName, PilgrimSdk.getDebugInfo())
    }

    @JvmStatic
    @Throws(IOException::class)
    fun buildPilgrimDatabaseFile(context: Context): Uri? {
        // Unlike the text attachments, the database is copied under the fixed name pilgrimsdk.txt,
        // and each call overwrites the earlier copy.
        val database = context.getDatabasePath("pilgrimsdk.db").absoluteFile
        return PilgrimDebuggingFileProvider.getUriForFile(context, PilgrimDebuggingFileProvider.copyToFileProvider(context, database, "pilgrimsdk.txt"))
    }

    @Throws(IOException::class)
    private fun buildAttachmentFileUri(context: Context, name: String, content: String): Uri? {
        // Null when createSharedFile cannot make the file, for example when a file of that name is
        // left from an earlier call with the same suffix.
        return PilgrimDebuggingFileProvider.createSharedFile(context, name)?.let { uri ->
            uri.writeText(content)
            PilgrimDebuggingFileProvider.getUriForFile(context, uri)
        }
    }

    /**
     * The default suffix is the current time to the second. Two calls in the same second find
     * their text files already present, so those attachments are left out.
     */
    fun buildLogs(context: Context, logs: List<DebugLogItem>, fileSufix: String = DateTimeUtils.getNowStringInFormat("yyyyMMddHHmmss")): List<Uri> {
        val pilgrimDebugInfoFile = try {
            buildPilgrimDebugInfoFile(context, "Pilgrim SDK Debug Info- $fileSufix.txt")
        } catch (e: Throwable) {
            FsLog.e("Could not generate SDK Debug Logs", e)
            null
        }

        val chuckLogsFile = try {
            buildChuckLogsFile(context, "Chuck SDK Logs - $fileSufix.json")
        } catch (e: Throwable) {
            FsLog.e("Could not generate SDK ChuckLogs", e)
            null
        }

        val pilgrimLogsFile = try {
            buildPilgrimLogsFile(context, "Pilgrim SDK Logs - $fileSufix.txt", logs)
        } catch (e: Throwable) {
            FsLog.e("Could not generate SDK Logs", e)
            null
        }

        var pilgrimDatabaseFile: Uri? = null
        try {
            pilgrimDatabaseFile = buildPilgrimDatabaseFile(context)
        } catch (e: Throwable) {
            FsLog.e("Couldnt get database file", e)
        }
        // Keeps the order debug info, Chucker JSON, logs, database and drops failed entries, so
        // the list can be empty.
        return listOfNotNull(pilgrimDebugInfoFile, chuckLogsFile, pilgrimLogsFile, pilgrimDatabaseFile)
    }
}
