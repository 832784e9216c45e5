/*
 * Fills a UiComponentsBuilder for a collapsable cell being expanded or collapsed. Both functions
 * set "object" to "collapsable-cell" and "name" to the given name, then set the matching event
 * name, and return the builder they were given.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun initCollapsableCellExpanded(uiComponentsBuilder: UiComponentsBuilder, name: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "collapsable-cell")
    addProperty("name", name)

    setEventName(UiComponentEventName.COLLAPSABLE_CELL_EXPANDED)
}

fun initCollapsableCellCollapsed(uiComponentsBuilder: UiComponentsBuilder, name: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "collapsable-cell")
    addProperty("name", name)

    setEventName(UiComponentEventName.COLLAPSABLE_CELL_COLLAPSED)
}
