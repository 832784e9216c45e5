package com.ixtaren.api.extensions

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.ApiResponse
import com.ixtaren.internal.pilgrim.ConfigChangeDetector
import com.ixtaren.pilgrim.PilgrimLogEntry
import pilgrim.sdk.core.errors.NetworkException

/**
 * The payload of a successful response. 401 and 403 mean the consumer is not authorized; any
 * other failure is a NetworkException.
 */
fun <T : FoursquareType> ApiResponse<T>.getResponseOrThrow(engineState: ConfigChangeDetector, entry: PilgrimLogEntry): T {
    val result = response()
    if (isSuccessful() && result != null) {
        return result
    }
    entry.addNote("Server returned HTTP ${code()}")
    if (code() == 401 || code() == 403) {
        throw IllegalAccessException("The consumer is not authorized, HTTP ${code()}")
    }
    throw NetworkException("Request failed with HTTP ${code()}")
}

fun logHttpError(logItem: PilgrimLogEntry, ex: Exception) {
    logItem.addNote("Request error: ${ex.javaClass.simpleName} ${ex.message}")
}
