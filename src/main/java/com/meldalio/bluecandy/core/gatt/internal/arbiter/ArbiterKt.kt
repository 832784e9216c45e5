/*
 * Lets a plain, non-suspending lambda be enqueued by wrapping it in a suspend lambda.
 */
@file:JvmName("ArbiterKt")

package com.meldalio.bluecandy.core.gatt.internal.arbiter

fun Arbiter.enqueueAction(action: () -> Unit) {
    enqueueAction {
        action()
    }
}
