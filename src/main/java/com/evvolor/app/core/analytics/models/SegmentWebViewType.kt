/*
 * Web view kinds, each paired with the string sent to analytics.
 */
package com.evvolor.app.core.analytics.models

enum class SegmentWebViewType(val segmentValue: String) {
    LESSON("lesson"),
    RECOMMENDATION("recommendation")
}
