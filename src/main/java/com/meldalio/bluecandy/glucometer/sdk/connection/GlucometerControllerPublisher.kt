/*
 * Broadcasts each newly created controller to collectors of controllers. With no replay, only
 * collectors already subscribed receive it. The unbounded extra buffer keeps a non-suspending emit
 * from being refused while collectors lag.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.bluecandy.api.gatt.safeTryEmit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class GlucometerControllerPublisher {
    private val _controllers: MutableSharedFlow<GlucometerController> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = Integer.MAX_VALUE
    )

    internal val controllers: Flow<GlucometerController> = _controllers

    operator fun invoke(glucometerController: GlucometerController) {
        _controllers.safeTryEmit(
            element = glucometerController
        )
    }
}
