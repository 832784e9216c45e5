/*
 * Groups the ui and io coroutine dispatchers behind one interface that implementations fill in.
 */
package com.meldalio.async.coroutine

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    val ui: CoroutineDispatcher
    val io: CoroutineDispatcher
}
