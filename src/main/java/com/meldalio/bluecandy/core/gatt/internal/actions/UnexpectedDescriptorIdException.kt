/*
 * Action failure for a descriptor id that differs from the expected one; both ids go as strings to
 * createUnexpectedExceptionMessage under the name descriptor.
 */
package com.meldalio.bluecandy.core.gatt.internal.actions

import com.meldalio.bluecandy.api.gatt.access.Descriptor

class UnexpectedDescriptorIdException(
    source: Action,
    expectedId: Descriptor.Id,
    actualId: Descriptor.Id
) : ActionException(source, createUnexpectedExceptionMessage(
    name = "descriptor",
    action = source,
    expectedId = expectedId.toString(),
    actualId = actualId.toString()
))
