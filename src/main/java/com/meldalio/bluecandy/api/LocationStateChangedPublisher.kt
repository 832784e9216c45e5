package com.meldalio.bluecandy.api

/**
 * state is true while location services are on.
 */
interface LocationStateChangedPublisher : StateChangedPublisher
