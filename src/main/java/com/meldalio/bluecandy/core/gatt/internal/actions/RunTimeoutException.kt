/*
 * Action failure for a run timeout, naming the action's class.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

class RunTimeoutException(source: Action) : ActionException(
    source,
    "Timeout: Action takes to long to complete: ${source.javaClass.simpleName}"
)
