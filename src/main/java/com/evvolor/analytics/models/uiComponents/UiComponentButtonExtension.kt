package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Returns the given builder via apply so calls chain; buttonPressedValue may be null.
 */
internal fun initButtonPressed(uiComponentsBuilder: UiComponentsBuilder, buttonPressedName: String, buttonPressedValue: String?) =
    uiComponentsBuilder.apply {
        addProperty("object", "button")
        addProperty("name", buttonPressedName)
        addProperty("localized_value", buttonPressedValue)
        setEventName(UiComponentEventName.BUTTON_PRESSED)
    }
