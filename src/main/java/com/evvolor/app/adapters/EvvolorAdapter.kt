package com.evvolor.app.adapters

import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initListExposed

/**
 * Reports the list-exposed event with the names of all items when the list goes from empty to filled.
 */
fun <T> reportListExposed(adapter: IAnalyticsAdapter, oldList: List<T>, newList: List<T>, itemCount: Int) {
    if (oldList.isEmpty() && newList.isNotEmpty()) {
        // Names are looked up by position, so getItemName must cover 0 until newList.size. For
        // example, names A, B, C become "A,B,C".
        val items = (0 until newList.size).map { position: Int ->
            adapter.getItemName(position)
        }.joinToString(",")

        UiComponentsBuilder()
            .initListExposed(adapter.segmentName, items, itemCount)
            .sendReport(adapterTag = adapter.getSegmentTag())
    }

}
