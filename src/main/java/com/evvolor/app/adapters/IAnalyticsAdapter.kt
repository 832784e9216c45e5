/*
 * Contract that lets reportListExposed read item names, the segment name and tags.
 */
package com.evvolor.app.adapters

import java.util.ArrayList

interface IAnalyticsAdapter {
    fun shouldReportItem(position: Int) = true

    fun getItemName(position: Int): String

    val segmentName: String

    fun getSegmentTag(): ArrayList<String>
}
