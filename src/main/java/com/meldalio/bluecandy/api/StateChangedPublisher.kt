/*
 * Exposes one Boolean flow of state values that collectors can observe.
 */
package com.meldalio.bluecandy.api

import kotlinx.coroutines.flow.Flow

interface StateChangedPublisher {
    val state: Flow<Boolean>
}
