/*
 * Visit reply: base fields plus the visit id, the venue and a still-at-venue flag.
 */
package com.ixtaren.internal.network.response

import com.ixtaren.api.types.Venue

class PilgrimVisitResponse : BasePilgrimResponse() {
    val pilgrimVisitId: String? = null
    val venue: Venue? = null
    val isStillAtVenue: Boolean = false
}
