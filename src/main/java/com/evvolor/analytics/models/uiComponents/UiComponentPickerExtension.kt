package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * selectedValue is recorded as passed; no localized form is added here.
 */
internal fun UiComponentsBuilder.initPickerValueSelected(name: String, selectedValue: String) =
    apply {
        addProperty("object", "picker")
        addProperty("name", name)
        addProperty("selected_value", selectedValue)
        setEventName(UiComponentEventName.PICKER_VALUE_SELECTED)
    }
