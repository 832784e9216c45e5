package com.meldalio.flowextension

import kotlinx.coroutines.flow.StateFlow

/**
 * Maps the given [StateFlow] to a new [StateFlow] by applying the [mapper] function to each value
 * emitted by the original flow.
 * This map is lazy and not cached. it will be recomputed on each collect and property access.
 *
 * Returns a wrapped StateFlow.
 *
 * @receiver The original StateFlow to be mapped.
 * @param mapper The function that transforms the values emitted by the original flow.
 * @return A new StateFlow that emits the transformed values.
 */
fun <InputState, OutputState> StateFlow<InputState>.mapStateFlow(
    mapper: (InputState) -> OutputState,
): StateFlow<OutputState> {
    // Returns a view, not a copy: reading value or collecting calls mapper again against the
    // source every time.
    return MappedStateFlow(this, mapper)
}
