/*
 * Supplies a clock, which by default is the system clock in the default time zone.
 */
package com.meldalio.time.core

import org.threeten.bp.Clock

interface CurrentTimeProvider {

    fun getClock(): Clock {
        return Clock.systemDefaultZone()
    }
}
