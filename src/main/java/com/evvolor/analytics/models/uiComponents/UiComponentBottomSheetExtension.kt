/*
 * Fills a UiComponentsBuilder for a bottom sheet being viewed or dismissed. Both functions set
 * "object" to "bottom-sheet" and "name" to the given name, set the matching event name, and return
 * the same builder so calls can be chained.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun initBottomSheetViewed(uiComponentsBuilder: UiComponentsBuilder, name: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "bottom-sheet")
    addProperty("name", name)

    setEventName(UiComponentEventName.BOTTOM_SHEET_VIEWED)
}

fun initBottomSheetDismissed(uiComponentsBuilder: UiComponentsBuilder, name: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "bottom-sheet")
    addProperty("name", name)

    setEventName(UiComponentEventName.BOTTOM_SHEET_DISMISSED)
}
