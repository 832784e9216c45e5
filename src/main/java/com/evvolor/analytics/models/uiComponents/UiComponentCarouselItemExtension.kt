/*
 * Adds carousel events to UiComponentsBuilder. Both extensions write the same four properties and
 * differ only in the event name they set, and each returns the builder through apply so further
 * calls can chain.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

internal fun UiComponentsBuilder.initCarouselItemExposed(name: String, itemName: String, index: Int) =
    apply {
        addProperty("object", "carousel")
        addProperty("name", name)
        addProperty("item_name", itemName)
        // index is stored as given; nothing here checks its bounds.
        addProperty("index", index)
        setEventName(UiComponentEventName.CAROUSEL_ITEM_EXPOSED)
    }

internal fun UiComponentsBuilder.initCarouselItemPressed(name: String, itemName: String, index: Int) =
    apply {
        addProperty("object", "carousel")
        addProperty("name", name)
        addProperty("item_name", itemName)
        addProperty("index", index)
        setEventName(UiComponentEventName.CAROUSEL_ITEM_PRESSED)
    }
