package com.evvolor.analytics.segment

import com.segment.analytics.Properties

interface AppAnalytic : AnalyticProperties {

    fun getEventName(): String

    /**
     * Merged into the metadata block; ignored entirely when AppSegment has no metadata set.
     */
    fun getExtraMetadataProperties(): Properties? = null
}
