/*
 * Action failure for a characteristic id that differs from the expected one; both ids go as
 * strings to createUnexpectedExceptionMessage under the name characteristic.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.bluecandy.api.gatt.access.Characteristic

class UnexpectedCharacteristicIdException(
    source: Action,
    expectedId: Characteristic.Id,
    actualId: Characteristic.Id
) : ActionException(source, createUnexpectedExceptionMessage(
    name = "characteristic",
    action = source,
    expectedId = expectedId.toString(),
    actualId = actualId.toString()
))
