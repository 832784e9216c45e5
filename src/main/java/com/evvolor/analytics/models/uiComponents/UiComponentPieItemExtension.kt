package com.evvolor.analytics.models.uiComponents

import com.evvolor.analytics.builders.UiComponentEventName
import com.evvolor.analytics.builders.UiComponentsBuilder

/**
 * The pieNutrients list is flattened to a single string, for example [Slice A, Slice B].
 */
fun UiComponentsBuilder.initPieItemExposed(segmentName: String, pieNutrients: ArrayList<String>): UiComponentsBuilder {
    addProperty("object", "pie-item")
    addProperty("name", segmentName)
    addProperty("items", pieNutrients.toString())

    this.setEventName(UiComponentEventName.PIE_ITEM_EXPOSED)
    return this
}
