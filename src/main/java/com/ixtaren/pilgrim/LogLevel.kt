package com.ixtaren.pilgrim

/**
 * Levels in increasing severity; the SDK logs a message when its level is not below the set one.
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR;

    companion object {
        /** Lowest level, so a filter at ALL lets every entry through. */
        @JvmField
        val ALL = VERBOSE
    }
}
