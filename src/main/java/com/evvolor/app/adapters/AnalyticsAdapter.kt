/*
 * Base RecyclerView adapter that reports a list-exposed event at most once.
 */
package com.evvolor.app.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class AnalyticsAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    IAnalyticsAdapter {

    override var segmentName: String = ""

    abstract var useListExposedEvent: Boolean

    /**
     * Subclasses call this themselves. The flag is cleared even when nothing is sent because
     * oldList was not empty.
     */
    fun updateData(oldList: List<T>, newList: List<T>) {
        if (useListExposedEvent) {
            reportListExposed(this, oldList, newList, newList.size)
            useListExposedEvent = false
        }
    }
}
