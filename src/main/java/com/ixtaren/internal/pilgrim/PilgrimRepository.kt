package com.ixtaren.internal.pilgrim

/**
 * The SDK's state as a report shows it.
 */
interface PilgrimRepository {
    fun debugInfo(): String
}
