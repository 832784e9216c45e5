/*
 * Decides whether a visit should fire. The builder defaults to ALL, a null id and a MEDIUM minimum
 * confidence, and matches() checks confidence before the venue.
 */
package com.ixtaren.pilgrim

import com.ixtaren.api.types.Venue

/**
 * A visit matches when its confidence reaches minConfidence and its venue fits the type and id.
 */
class Trigger private constructor(
    val type: TriggerPlaceType,
    val id: String?,
    val minConfidence: Confidence
) {
    fun matches(venue: Venue?, confidence: Confidence): Boolean {
        // Confidence is compared by its natural order first, so a visit below the minimum never
        // matches, even for ALL.
        if (confidence < minConfidence) return false
        return when (type) {
            TriggerPlaceType.ALL -> true
            TriggerPlaceType.PLACE -> venue?.id == id
            // A null venue or null category list becomes empty, so there is no match. CHAIN below
            // works the same way.
            TriggerPlaceType.CATEGORY -> venue?.categories.orEmpty().any { it.id == id }
            TriggerPlaceType.CHAIN -> venue?.chains.orEmpty().any { it.id == id }
        }
    }

    class Builder {
        private var type = TriggerPlaceType.ALL
        private var id: String? = null
        private var minConfidence = Confidence.MEDIUM

        fun type(type: TriggerPlaceType) = apply { this.type = type }

        fun id(id: String?) = apply { this.id = id }

        fun minConfidence(minConfidence: Confidence) = apply { this.minConfidence = minConfidence }

        fun build() = Trigger(type, id, minConfidence)
    }
}
