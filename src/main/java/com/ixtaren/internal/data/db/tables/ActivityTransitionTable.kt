/*
 * Stores activity transition points as JSON rows timed by their own timestamp, with no key.
 */
package com.ixtaren.internal.data.db.tables

import app.sdk.model.TransitionActivityTrailPoint
import pilgrim.sdk.core.data.db.StopRegionStore

class ActivityTransitionTable(store: StopRegionStore) : Table(store, "activity_transition") {
    fun insertAll(points: List<TransitionActivityTrailPoint>) {
        points.forEach { insertRow(it.timestamp, null, it) }
    }

    /**
     * Returns points at or after time, newest first, as rows orders them.
     */
    fun since(time: Long): List<TransitionActivityTrailPoint> =
        rows(TransitionActivityTrailPoint::class.java, "time >= ?", arrayOf(time.toString()))

    fun latest(): TransitionActivityTrailPoint? = rows(TransitionActivityTrailPoint::class.java, limit = "1").firstOrNull()
}
