/*
 * Builds the toggle-pressed event on the receiver builder and returns it for chaining.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initTogglePressed(name: String, isOn: Boolean): UiComponentsBuilder {
    addProperty("object", "toggle")
    addProperty("name", name)
    addProperty("is_on", booleanToSegmentString(isOn))

    this.setEventName(UiComponentEventName.TOGGLE_PRESSED)
    return this
}

/**
 * Maps true to "on" and false to "off", so is_on is sent as a string, not a Boolean.
 */
private fun booleanToSegmentString(isOn: Boolean) = if (isOn) "on" else "off"
