/*
 * Builds the message used when a callback's characteristic or descriptor ID differs from the one
 * the action expected.
 */
@file:JvmName("ActionExceptionKt")

package com.meldalio.bluecandy.core.gatt.internal.actions

internal fun createUnexpectedExceptionMessage(name: String, action: Action, expectedId: String, actualId: String): String {
    return "Unexpected $name ID in ${action::class.java.simpleName}\n" +
            "expected: $expectedId\n" +
            "actual: $actualId"
}
