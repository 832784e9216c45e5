/*
 * Action whose completion carries a value: succeed stores it before signalling done, and onResult
 * emits it once onDone completes.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import rx.Single

abstract class ResultAction<T : Any> : Action() {

    private lateinit var result: T

    val onResult: Single<T> = onDone
        .toSingle { result }

    protected open fun succeed(result: T) {
        this.result = result
        super.succeed()
    }
}
