package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initSegmentedButtonExposed(name: String, items: ArrayList<String>): UiComponentsBuilder {
    addProperty("object", "segmented-button")
    addProperty("name", name)
    // toString() turns the list into one string, for example [Day, Week] for two segments.
    addProperty("items", items.toString())

    this.setEventName(UiComponentEventName.SEGMENTED_BUTTON_EXPOSED)
    return this
}

fun UiComponentsBuilder.initSegmentedButtonPressed(name: String, index: Int, item: String): UiComponentsBuilder {
    addProperty("object", "segmented-button")
    addProperty("name", name)
    // index is sent as an Int beside the item.
    addProperty("index", index)
    addProperty("item", item)

    this.setEventName(UiComponentEventName.SEGMENTED_BUTTON_PRESSED)
    return this
}
