/*
 * Builds segmented-button events for when the control is shown and when one segment is pressed,
 * adding properties to the receiver builder and returning it for chaining.
 */
package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

fun UiComponentsBuilder.initSegmentedButtonExposed(segName: String, uiElementLabels: ArrayList<String>): UiComponentsBuilder {
    addProperty("object", "segmented-button")
    addProperty("name", segName)
    // toString flattens the labels, so a list of Day and Week is sent as the single string "[Day,
    // Week]".
    addProperty("items", uiElementLabels.toString())

    this.setEventName(UiComponentEventName.SEGMENTED_BUTTON_EXPOSED)
    return this
}

fun UiComponentsBuilder.initSegmentedButtonPressed(elementName: String, index: Int, uiElementLabel: String): UiComponentsBuilder {
    addProperty("object", "segmented-button")
    addProperty("name", elementName)
    addProperty("index", index)
    addProperty("item", uiElementLabel)

    this.setEventName(UiComponentEventName.SEGMENTED_BUTTON_PRESSED)
    return this
}
