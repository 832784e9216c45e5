package com.ixtaren.pilgrim

/**
 * The app's hook for exceptions raised inside the SDK.
 */
interface PilgrimExceptionHandler {
    fun logException(throwable: Throwable)
}
