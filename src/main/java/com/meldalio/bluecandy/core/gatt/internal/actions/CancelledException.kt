/*
 * Emitted when tryCancel stops a pending or running action; ActionQueue does not treat it as a
 * queue error.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

class CancelledException(
        source: Action
) : ActionException(
        source,
        "The action was cancelled without being run or without " +
                "being run completely: " +
                source::class.java.simpleName
)
