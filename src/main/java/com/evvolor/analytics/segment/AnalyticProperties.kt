/*
 * Exposes the Segment Properties that a model adds to its analytics report.
 */
package com.evvolor.analytics.segment

import com.segment.analytics.Properties

interface AnalyticProperties {
    val extraProperties: Properties
}
