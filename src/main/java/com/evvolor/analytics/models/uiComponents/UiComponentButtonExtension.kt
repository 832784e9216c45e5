package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Returns this builder via apply so calls chain; localizedValue may be null.
 */
internal fun UiComponentsBuilder.initButtonPressed(name: String, localizedValue: String?) =
    apply {
        addProperty("object", "button")
        addProperty("name", name)
        addProperty("localized_value", localizedValue)
        setEventName(UiComponentEventName.BUTTON_PRESSED)
    }
