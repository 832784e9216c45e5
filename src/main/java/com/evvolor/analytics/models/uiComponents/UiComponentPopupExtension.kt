/*
 * Builds the popup analytics events (viewed, dismissed and button pressed) by adding properties to
 * the receiver builder, setting its event name and returning the same builder for chaining. Each
 * popup* parameter defaults to its segment* counterpart, so it takes the segment* value unless the
 * caller passes the popup* one, which then wins.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Every popup event sends object=popup plus name, so viewed, dismissed and pressed events for one
 * popup share these keys. Callers use either the segment* or the popup* parameter names.
 */
fun UiComponentsBuilder.initPopupViewed(
        segmentName: String? = null,
        title: String? = null,
        description: String? = null,
        buttons: List<String>? = null,
        popupName: String? = segmentName,
        popupTitle: String? = title,
        popupCopy: String? = description,
        popupActions: List<String>? = buttons
): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", popupName)
    addProperty("localized_title", popupTitle)
    addProperty("localized_text", popupCopy)
    // The actions list goes to addProperty as a List, not flattened with toString as the pie-item
    // builder does.
    addProperty("buttons", popupActions)

    this.setEventName(UiComponentEventName.POPUP_VIEWED)
    return this
}

fun UiComponentsBuilder.initPopupDismissed(segmentName: String? = null, popupName: String? = segmentName): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", popupName)

    this.setEventName(UiComponentEventName.POPUP_DISMISSED)
    return this
}

fun UiComponentsBuilder.initPopupButtonPressed(
        segmentName: String? = null,
        buttonName: String? = null,
        popupName: String? = segmentName,
        buttonInvolved: String? = buttonName
): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", popupName)
    // For example segmentName = "promo", buttonName = "ok" yields name=promo and button_name=ok.
    addProperty("button_name", buttonInvolved)

    this.setEventName(UiComponentEventName.POPUP_BUTTON_PRESSED)
    return this
}
