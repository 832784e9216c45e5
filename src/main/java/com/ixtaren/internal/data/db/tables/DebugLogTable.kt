/*
 * Writes debug log items stamped with the current clock time: log entries at INFO with their
 * motion, trigger and location, or bare messages at a chosen level.
 */
package com.ixtaren.internal.data.db.tables

import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * The debug log the debug screen lists.
 */
class DebugLogTable(store: StopRegionStore) : Table(store, "debug_log") {
    fun insertEntry(entry: PilgrimLogEntry?) {
        entry ?: return
        // A location with time 0 or less is taken as unset and stored as null; otherwise it is
        // stored as "lat, lng", such as "40.7, -74.0".
        val location = entry.getLocation().takeIf { it.time > 0 }?.let { "${it.lat}, ${it.lng}" }
        insert(DebugLogItem(System.currentTimeMillis(), LogLevel.INFO, entry.toString(), entry.getMotion(), entry.getTrigger(), location))
    }

    fun insertMessage(level: LogLevel, message: String) {
        insert(DebugLogItem(System.currentTimeMillis(), level, message, null, null, null))
    }

    private fun insert(item: DebugLogItem) = insertRow(item.timestamp, null, item)

    fun all(): List<DebugLogItem> = rows(DebugLogItem::class.java)
}
