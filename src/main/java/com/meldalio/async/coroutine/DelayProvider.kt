/*
 * Abstracts suspension for a Timespan so the waiting implementation can be substituted.
 */
package com.meldalio.async.coroutine

interface DelayProvider {
    suspend fun delay(timespan: Timespan)
}
