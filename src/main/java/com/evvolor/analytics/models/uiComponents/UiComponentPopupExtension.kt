package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Every popup event sends object=popup plus name, so viewed, dismissed and pressed events for one
 * popup share these keys.
 */
fun UiComponentsBuilder.initPopupViewed(
        name: String,
        localizedTitle: String,
        localizedText: String,
        buttons: List<String>
): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", name)
    addProperty("localized_title", localizedTitle)
    addProperty("localized_text", localizedText)
    // buttons is passed as the List itself, not turned into a string.
    addProperty("buttons", buttons)

    this.setEventName(UiComponentEventName.POPUP_VIEWED)
    return this
}

fun UiComponentsBuilder.initPopupDismissed(name: String): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", name)

    this.setEventName(UiComponentEventName.POPUP_DISMISSED)
    return this
}

fun UiComponentsBuilder.initPopupButtonPressed(
        name: String,
        buttonName: String
): UiComponentsBuilder {
    addProperty("object", "popup")
    addProperty("name", name)
    addProperty("button_name", buttonName)

    this.setEventName(UiComponentEventName.POPUP_BUTTON_PRESSED)
    return this
}
