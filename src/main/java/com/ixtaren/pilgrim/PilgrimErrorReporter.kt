/*
 * A single callback that receives exceptions for the implementer to handle.
 */
package com.ixtaren.pilgrim

interface PilgrimErrorReporter {
    fun reportException(ex: Exception)
}
