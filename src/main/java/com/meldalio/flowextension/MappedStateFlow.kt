/*
 * Presents a source StateFlow through a mapper without storing results, so each value read and
 * each collected emission runs the mapper again.
 */
package com.meldalio.flowextension

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class MappedStateFlow<T, R>(
    private val source: StateFlow<T>,
    val mapper: (T) -> R,
) : StateFlow<R> {
    override val value: R
        get() = mapper(source.value)

    /**
     * Holds one element, mapped fresh from the source's current value on every read.
     */
    override val replayCache: List<R>
        get() = listOf(value)

    override suspend fun collect(collector: FlowCollector<R>): Nothing {
        source.collect {
            collector.emit(mapper(it))
        }
    }
}
