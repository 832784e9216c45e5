/*
 * Builds text-field events for focus and for a shown validation error. Each function uses apply on
 * the passed builder, so it returns that builder after setting the event name.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun initTextFieldFocused(uiComponentsBuilder: UiComponentsBuilder, name: String): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "text-field")
    addProperty("name", name)

    setEventName(event = UiComponentEventName.TEXT_FIELD_FOCUSED)
}

fun initTextFieldErrorViewed(
        uiComponentsBuilder: UiComponentsBuilder,
        name: String,
        textVale: String,
        errorMessageKey: String,
        errorMessageLocalizedValue: String
): UiComponentsBuilder = uiComponentsBuilder.apply {
    addProperty("object", "text-field")
    addProperty("name", name)
    addProperty("text_value", textVale)
    addProperty("error_message_key", errorMessageKey)
    // Both the message key and its localized text are sent, alongside the field's current text
    // from textVale.
    addProperty("error_message_localized_value", errorMessageLocalizedValue)

    setEventName(event = UiComponentEventName.TEXT_FIELD_ERROR_VIEWED)
}
