/*
 * A ListAdapter base that sends the list-exposed analytics event once, using the first committed
 * list change after the flag is set.
 */
package com.evvolor.app.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class AnalyticsListAdapter<T, VH: RecyclerView.ViewHolder>(diffUtil: DiffUtil.ItemCallback<T>)
    : ListAdapter<T, VH>(diffUtil), IAnalyticsAdapter {

    override var segmentName: String = ""

    abstract var useListExposedEvent: Boolean

    /**
     * ListAdapter calls this after each submitted list is committed. If the first change goes from
     * empty to empty, the flag is still cleared, so later non-empty lists report nothing.
     */
    override fun onCurrentListChanged(previousList: MutableList<T>, currentList: MutableList<T>) {
        super.onCurrentListChanged(previousList, currentList)
        if (useListExposedEvent) {
            reportListExposed(this, previousList, currentList, currentList.size)
            useListExposedEvent = false
        }
    }
}
