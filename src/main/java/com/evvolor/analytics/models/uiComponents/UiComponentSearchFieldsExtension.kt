/*
 * Builds the search-field events for focusing, typing and receiving results. Each one adds
 * object=search-field and the field name, sets its event name and returns the same builder so
 * calls can chain.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initSearchFieldFocused(name: String): UiComponentsBuilder {
    addProperty("object", "search-field")
    addProperty("name", name)

    setEventName(UiComponentEventName.SEARCH_FIELD_FOCUSED)
    return this
}

fun UiComponentsBuilder.initSearchFieldSearching(name: String, searchedValue: String): UiComponentsBuilder {
    addProperty("object", "search-field")
    addProperty("name", name)
    addProperty("searched_value", searchedValue)

    setEventName(UiComponentEventName.SEARCH_FIELD_SEARCHING)
    return this
}

fun UiComponentsBuilder.initSearchFieldReturnResults(name: String, searchedValue: String, resultsCount: Int, items: String): UiComponentsBuilder {
    addProperty("object", "search-field")
    addProperty("name", name)
    addProperty("searched_value", searchedValue)
    // The count stays an Int, while items must already be a string prepared by the caller rather
    // than a list flattened here.
    addProperty("results_count", resultsCount)
    addProperty("items", items)

    setEventName(UiComponentEventName.SEARCH_FIELD_RETURN_RESULTS)
    return this
}
