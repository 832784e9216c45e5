package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

internal fun UiComponentsBuilder.initCheckboxPressed(name: String, isChecked: Boolean) =
    apply {
        addProperty("object", "checkbox")
        addProperty("name", name)
        // Records the state passed by the caller; nothing is toggled here.
        addProperty("is_checked", isChecked)
        setEventName(UiComponentEventName.CHECKBOX_PRESSED)
    }
