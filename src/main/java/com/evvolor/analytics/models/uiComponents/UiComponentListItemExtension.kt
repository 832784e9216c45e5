/*
 * Adds list events to UiComponentsBuilder. The item-pressed and item-exposed events share object
 * "list-item", name, item name and index, and the pressed one adds selection, localized text and
 * search id. initListExposed describes the whole list, with its items as one string plus their
 * count. Each returns the builder through apply for chaining.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * isSelected, localizedValue and searchId default to null, and their properties are added either way.
 */
internal fun UiComponentsBuilder.initListItemPressed(
    name: String,
    itemName: String,
    index: Int,
    isSelected: Boolean? = null,
    localizedValue: String? = null,
    searchId: String? = null,
) = apply {
    addProperty("object", "list-item")
    addProperty("name", name)
    addProperty("item_name", itemName)
    addProperty("index", index)
    addProperty("is_selected", isSelected)
    addProperty("localized_value", localizedValue)
    addProperty("search_id", searchId)
    setEventName(UiComponentEventName.LIST_ITEM_PRESSED)
}

internal fun UiComponentsBuilder.initListItemExposed(name: String, itemName: String, index: Int) =
    apply {
        addProperty("object", "list-item")
        addProperty("name", name)
        addProperty("item_name", itemName)
        addProperty("index", index)
        setEventName(UiComponentEventName.LIST_ITEM_EXPOSED)
    }

/**
 * items is a single String and itemsCount is passed separately, so nothing here ties the count to
 * the string's content.
 */
internal fun UiComponentsBuilder.initListExposed(name: String, items: String, itemsCount: Int) =
    apply {
        addProperty("object", "list")
        addProperty("name", name)
        addProperty("items", items)
        addProperty("items_count", itemsCount)
        setEventName(UiComponentEventName.LIST_EXPOSED)
    }
