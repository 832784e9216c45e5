/*
 * Adds collection-item events to UiComponentsBuilder, which identify an item by its grid position.
 * The pressed variant writes the base keys plus selection state, localized text and search id,
 * while the exposed variant writes only name, item name, row and column. Each returns the builder
 * through apply so calls can chain.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * isSelected, localizedValue and searchId default to null, so callers may omit them, but their
 * properties are still added.
 */
internal fun UiComponentsBuilder.initCollectionItemPressed(
    name: String,
    itemName: String,
    row: Int,
    column: Int,
    isSelected: Boolean? = null,
    localizedValue: String? = null,
    searchId: String? = null,
) = apply {
    addProperty("object", "collection-item")
    addProperty("name", name)
    addProperty("item_name", itemName)
    // row and column are stored as given; nothing checks them against the collection's size.
    addProperty("row", row)
    addProperty("column", column)
    addProperty("is_selected", isSelected)
    addProperty("localized_value", localizedValue)
    addProperty("search_id", searchId)
    setEventName(UiComponentEventName.COLLECTION_ITEM_PRESSED)
}

internal fun UiComponentsBuilder.initCollectionItemExposed(name: String, itemName: String, row: Int, column: Int) =
    apply {
        addProperty("object", "collection-item")
        addProperty("name", name)
        addProperty("item_name", itemName)
        addProperty("row", row)
        addProperty("column", column)
        setEventName(UiComponentEventName.COLLECTION_ITEM_EXPOSED)
    }
