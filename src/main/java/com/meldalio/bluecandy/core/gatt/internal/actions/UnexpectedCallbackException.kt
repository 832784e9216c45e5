/*
 * Action failure for a callback the action didn't expect, naming callback and action class.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

class UnexpectedCallbackException(source: Action, callbackName: String) : ActionException(
    source,
    "Unexpected $callbackName callback in ${source.javaClass.simpleName}"
)
