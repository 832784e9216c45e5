/*
 * Adds a feed-item exposure to a builder that is passed as an argument rather than used as the
 * receiver, writing name, index and item name, and returns that builder through apply.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

internal fun initFeedItemExposed(uiComponentsBuilder: UiComponentsBuilder, name: String, index: Int, itemName: String) =
    uiComponentsBuilder.apply {
        addProperty("object", "feed")
        addProperty("name", name)
        addProperty("index", index)
        addProperty("item_name", itemName)
        setEventName(UiComponentEventName.FEED_ITEM_EXPOSED)
    }
