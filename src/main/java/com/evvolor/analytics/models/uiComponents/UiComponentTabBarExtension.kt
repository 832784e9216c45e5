package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initTabBarExposed(name: String, items: ArrayList<String>): UiComponentsBuilder {
    addProperty("object", "tab-bar")
    addProperty("name", name)
    // Sent as one string, for example [Home, Search] for two tabs.
    addProperty("items", items.toString())

    this.setEventName(UiComponentEventName.TAB_BAR_EXPOSED)
    return this
}

fun UiComponentsBuilder.initTabBarItemPressed(name: String, index: Int, item: String): UiComponentsBuilder {
    addProperty("object", "tab-bar")
    addProperty("name", name)
    // index is sent as an Int, and item names the pressed entry.
    addProperty("index", index)
    addProperty("item", item)

    this.setEventName(UiComponentEventName.TAB_BAR_ITEM_PRESSED)
    return this
}
