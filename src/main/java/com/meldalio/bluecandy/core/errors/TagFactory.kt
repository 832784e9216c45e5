/*
 * Builds tags by appending a counter to baseTag under a lock; the first call returns baseTag1.
 */
package com.meldalio.bluecandy.core.errors

internal class TagFactory(private val baseTag: String) {

    private var sequenceNumber = 0

    @Synchronized
    fun create(): String {
        return baseTag + ++sequenceNumber
    }
}
