/*
 * Describes a reportable event: its name, report properties and optional metadata extras.
 */
package com.evvolor.analytics.segment

import com.segment.analytics.Properties

interface AppAnalytic : AnalyticProperties {

    val eventName: String

    val extraMetadataProperties: Properties?
        get() = null
}
