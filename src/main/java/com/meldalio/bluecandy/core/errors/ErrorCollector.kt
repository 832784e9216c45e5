/*
 * Merges error flows from many sources into one stream for subscribers. Each add launches a
 * coroutine in the given scope that forwards the flow into one shared flow. Reading errors gives a
 * mapped view that logs, annotates and tags each error.
 */
package com.meldalio.bluecandy.core.errors

import com.meldalio.bluecandy.api.errors.ErrorInfo
import com.meldalio.monitoring.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ErrorCollector(
    private val scope: CoroutineScope,
    private val tag: String,
    private val annotateErrorInfo: ErrorInfo.() -> Unit,
) {

    /**
     * With no replay or buffer, an emit finds no subscriber and drops the error, or suspends until
     * every current subscriber takes it.
     */
    private val _errors = MutableSharedFlow<ErrorInfo>()

    // Each collected error is logged, annotated and tagged before being passed on.
    val errors: Flow<ErrorInfo>
        get() = _errors
            .asSharedFlow()
            .map {
                // The map runs inside each collector, so these steps run once per collector for
                // every error.
                Log.setValue("ErrorCollectorTag", tag)
                Log.logNonFatalCrash(it.throwable)
                annotateErrorInfo(it)
                it.append(tag)
                it
            }

    fun add(flow: Flow<ErrorInfo>) {
        scope.launch {
            _errors.emitAll(flow)
        }
    }
}
