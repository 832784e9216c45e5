package com.ixtaren.pilgrim

/**
 * How sure the server is about a visit's venue, lowest first.
 */
enum class Confidence {
    NONE, LOW, MEDIUM, HIGH;

    companion object {
        /** Unknown or missing names give MEDIUM. */
        @JvmStatic
        fun fromString(value: String?): Confidence =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: MEDIUM
    }
}
