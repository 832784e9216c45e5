/*
 * Builds tab-bar events with top-level functions that take the builder as an argument. apply runs
 * the property calls on that builder and returns it.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun initTabBarExposed(uiComponentsBuilder: UiComponentsBuilder, name: String, items: ArrayList<String>): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "tab-bar")
    addProperty("name", name)
    addProperty("items", items.toString())

    setEventName(UiComponentEventName.TAB_BAR_EXPOSED)
}

fun initTabBarItemPressed(uiComponentsBuilder: UiComponentsBuilder, name: String, index: Int, item: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "tab-bar")
    addProperty("name", name)
    // Both index and item are sent, so a press records the tab's position and its label together.
    addProperty("index", index)
    addProperty("item", item)

    setEventName(UiComponentEventName.TAB_BAR_ITEM_PRESSED)
}
