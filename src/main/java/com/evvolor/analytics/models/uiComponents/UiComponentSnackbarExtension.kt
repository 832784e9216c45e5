/*
 * Builds the snackbar-shown event on the receiver builder and returns it.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initSnackBarExposed(name: String, localizedValue: String, localizedKey: String, itemName: String?): UiComponentsBuilder {
    addProperty("object", "snackbar")
    addProperty("name", name)
    // The parameters take the value before the key, but the properties add the key first, so
    // positional callers must follow the parameter order.
    addProperty("localized_key", localizedKey)
    addProperty("localized_value", localizedValue)
    addProperty("item_name", itemName)

    this.setEventName(UiComponentEventName.SNACKBAR_EXPOSED)
    return this
}
