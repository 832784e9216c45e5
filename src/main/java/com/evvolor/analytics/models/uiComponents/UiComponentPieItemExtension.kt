package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * The items list is flattened to a single string, for example [Slice A, Slice B].
 */
fun UiComponentsBuilder.initPieItemExposed(name: String, items: ArrayList<String>): UiComponentsBuilder {
    addProperty("object", "pie-item")
    addProperty("name", name)
    addProperty("items", items.toString())

    this.setEventName(UiComponentEventName.PIE_ITEM_EXPOSED)
    return this
}
