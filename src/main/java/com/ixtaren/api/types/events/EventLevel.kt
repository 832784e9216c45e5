/*
 * Severity of a PilgrimEvent, ordered from DEBUG up to ERROR.
 */
package com.ixtaren.api.types.events

enum class EventLevel {
    DEBUG, INFO, WARN, ERROR
}
