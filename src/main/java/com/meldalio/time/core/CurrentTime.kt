package com.meldalio.time.core

import org.threeten.bp.ZonedDateTime

/**
 * Process-wide source of the current time; init must be called before use.
 */
object CurrentTime {

    private lateinit var currentTimeProvider: CurrentTimeProvider

    fun init(currentTimeProvider: CurrentTimeProvider) {
        this.currentTimeProvider = currentTimeProvider
    }

    fun getNowZonedDateTime(): ZonedDateTime = ZonedDateTime.now(currentTimeProvider.getClock())
}
