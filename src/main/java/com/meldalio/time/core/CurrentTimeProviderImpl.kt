/*
 * Open implementation that returns the interface's default system-zone clock, so subclasses can
 * override it.
 */
package com.meldalio.time.core

import org.threeten.bp.Clock

open class CurrentTimeProviderImpl : CurrentTimeProvider {
    override fun getClock(): Clock {
        return super.getClock()
    }
}
