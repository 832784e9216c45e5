/*
 * Mixin that lets an implementer send an analytics report when a picker value is chosen, passing
 * along the current list of selected items.
 */
package com.evvolor.app.core.analytics.models

import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initPickerValueSelected
import java.util.ArrayList

interface SegmentValueSelectable {
    fun reportValueSelected(segmentName: String, value: String, selectedItems: ArrayList<String>?) {
        // An empty segment name suppresses the report entirely.
        if (segmentName.isNotEmpty()) {
            UiComponentsBuilder().initPickerValueSelected(segmentName, value).sendReport(list = selectedItems)
        }
    }
}
