package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * pickerValueSelected is recorded as passed; no localized form is added here.
 */
internal fun UiComponentsBuilder.initPickerValueSelected(pickerTitle: String?, pickerValueSelected: String) =
    apply {
        addProperty("object", "picker")
        addProperty("name", pickerTitle)
        addProperty("selected_value", pickerValueSelected)
        setEventName(UiComponentEventName.PICKER_VALUE_SELECTED)
    }
