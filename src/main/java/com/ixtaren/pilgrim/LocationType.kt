/*
 * Kinds of place a location can be; isHomeOrWork groups home and work.
 */
package com.ixtaren.pilgrim

enum class LocationType {
    NONE, UNKNOWN, HOME, WORK, VENUE;

    fun isHomeOrWork(): Boolean = this == HOME || this == WORK
}
