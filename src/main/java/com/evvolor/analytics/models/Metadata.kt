/*
 * Marker interface for metadata that is also AnalyticProperties; it adds no members.
 */
package com.evvolor.analytics.models

import com.evvolor.analytics.segment.AnalyticProperties

interface Metadata: AnalyticProperties {

}
