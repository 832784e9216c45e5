package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Callers give the name and state under one of three pairs of names; positional calls fill the first.
 */
internal fun UiComponentsBuilder.initCheckboxPressed(
    checkboxName: String = "",
    isSelected: Boolean = false,
    segmentItem: String = checkboxName,
    checkboxState: Boolean = isSelected,
    tag: String = segmentItem,
    value: Boolean = checkboxState,
) =
    apply {
        addProperty("object", "checkbox")
        addProperty("name", tag)
        // Records the state passed by the caller; nothing is toggled here.
        addProperty("is_checked", value)
        setEventName(UiComponentEventName.CHECKBOX_PRESSED)
    }
