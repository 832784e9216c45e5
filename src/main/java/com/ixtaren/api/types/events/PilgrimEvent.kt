package com.ixtaren.api.types.events

/**
 * An SDK event sent to the server, with the exception chain that caused it.
 */
data class PilgrimEvent(
    val timestamp: Long,
    val level: EventLevel,
    val message: String?,
    val exceptions: List<EventException>
) {
    data class EventException(val name: String, val message: String?, val stackTrace: String)
}
