package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * Like the button, localizedValue may be null; the target URL is also recorded.
 */
internal fun UiComponentsBuilder.initLinkPressed(name: String, localizedValue: String?, linkUrl: String) =
    apply {
        addProperty("object", "link")
        addProperty("name", name)
        addProperty("localized_value", localizedValue)
        addProperty("link_url", linkUrl)
        setEventName(UiComponentEventName.LINK_PRESSED)
    }
