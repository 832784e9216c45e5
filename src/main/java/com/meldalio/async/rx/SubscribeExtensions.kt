package com.meldalio.async.rx

import rx.Completable

/**
 * Subscribes to receive push notification of a success.
 * Overload to [Completable.subscribe].
 * Just convenient.
 *
 * @param successAction Action to call upon successful execution
 */
fun Completable.onSuccess(successAction: () -> Unit) {
    subscribe({}, {successAction()})
}
