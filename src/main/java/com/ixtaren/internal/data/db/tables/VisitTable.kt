package com.ixtaren.internal.data.db.tables

import android.content.Context
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.pilgrim.Visit
import pilgrim.sdk.core.data.db.StopRegionStore

/**
 * The history of visits, one row per arrival.
 */
class VisitTable(store: StopRegionStore) : Table(store, "visit") {
    /** Records the current visit, replacing the row of the same arrival. */
    fun saveCurrentVisit(context: Context, prefs: PilgrimPreferences) {
        val visit = Visit.getCurrentVisit(context) ?: return
        deleteRows("row_key = ?", arrayOf(visit.arrival.toString()))
        insertRow(visit.arrival, visit.arrival.toString(), visit)
    }

    fun all(): List<Visit> = rows(Visit::class.java)
}
