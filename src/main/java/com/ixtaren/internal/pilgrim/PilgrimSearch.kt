package com.ixtaren.internal.pilgrim

import com.ixtaren.api.types.Venue
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType

/**
 * The server's answer to a stop: the visit, its venue and what to do next. sleep is in seconds.
 */
class PilgrimSearch : BasePilgrimResponse() {
    val pilgrimVisitId: String? = null
    val topVenue: Venue? = null
    val otherPossibleVenues: List<Venue>? = null
    val segments: List<String>? = null
    val sleep: Long = 0
    private val locationType: LocationType? = null
    private val confidence: Confidence? = null

    fun locationType(): LocationType = locationType ?: LocationType.UNKNOWN

    fun confidence(): Confidence = confidence ?: Confidence.NONE
}
