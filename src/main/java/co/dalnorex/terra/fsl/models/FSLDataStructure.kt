/*
 * Bundles glucose history and trend values with timing metadata; when not given, the timestamp and
 * timezone offset come from the current moment and system zone.
 */
package co.dalnorex.terra.fsl.models

import java.time.Instant
import java.util.TimeZone

data class FSLDataStructure (
    var history: List<Int>,
    var trend: List<Int>,
    private var age: Long,
    private var type: String,
    private var currentTimestamp: Long = Instant.now().epochSecond,
    var timezoneOffset: Int = TimeZone.getDefault().rawOffset / 1000,
    var timestampOfMostRecentHistoryValue: Long,
    private var serial: String = ""
)
