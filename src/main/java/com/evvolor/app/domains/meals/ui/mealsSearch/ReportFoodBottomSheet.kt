package com.evvolor.app.domains.meals.ui.mealsSearch

import kotlin.sequences.asIterable
import kotlin.sequences.generateSequence

/**
 * Start always comes first, even past endInclusive. (0f..1f).step(0.25f) gives 0, 0.25, 0.5, 0.75,
 * 1.
 */
fun ClosedRange<Float>.step(step: Float): Iterable<Float> {
    require(start.isFinite())
    require(endInclusive.isFinite())
    require(step > 0.0) { "Step must be positive, was: $step." }
    val sequence = generateSequence(start) { previous ->
        if (previous == Float.POSITIVE_INFINITY) return@generateSequence null
        val next = previous + step
        if (next > endInclusive) null else next
    }
    return sequence.asIterable()
}
