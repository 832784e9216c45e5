/*
 * Base for the SDK tables: each subclass names a table in the shared store; rows are written as
 * JSON by Fson and parsed back into a requested class. Reads come newest first, and deletes go by
 * SQL selection.
 */
package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.google.gson.reflect.TypeToken
import com.ixtaren.internal.api.Fson
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * A table of JSON rows, each with a time and an optional key to find it by.
 */
abstract class Table(private val store: StopRegionStore, private val name: String) {

    fun createSql() =
        "CREATE TABLE IF NOT EXISTS $name (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, row_key TEXT, data TEXT NOT NULL)"

    /**
     * A null key stores SQL NULL, which a "row_key = ?" selection never matches.
     */
    protected fun insertRow(time: Long, key: String?, value: Any?) {
        val values = ContentValues()
        values.put("time", time)
        values.put("row_key", key)
        values.put("data", Fson.toJson(value))
        store.writableDatabase.insert(name, null, values)
    }

    /** Newest first. */
    protected fun <T> rows(type: Class<T>, selection: String? = null, args: Array<String>? = null, limit: String? = null): List<T> {
        // Ties in time fall back to _id, so of two rows at time 500 the later insert comes first.
        store.readableDatabase.query(name, arrayOf("data"), selection, args, null, null, "time DESC, _id DESC", limit).use { cursor ->
            val result = ArrayList<T>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(Fson.fromJson(cursor.getString(0), TypeToken.get(type)))
            }
            return result
        }
    }

    protected fun deleteRows(selection: String?, args: Array<String>?) {
        store.writableDatabase.delete(name, selection, args)
    }

    protected fun latestTime(): Long =
        store.readableDatabase.query(name, arrayOf("MAX(time)"), null, null, null, null, null).use {
            // The 0 fallback covers a cursor with no row; MAX over an empty table still returns
            // one row, holding NULL.
            if (it.moveToFirst()) it.getLong(0) else 0L
        }

    /**
     * Rows at exactly time are kept: a cutoff of 1000 removes 999 and keeps 1000.
     */
    fun deleteOlderThan(time: Long) = deleteRows("time < ?", arrayOf(time.toString()))

    fun deleteAll() = deleteRows(null, null)
}
