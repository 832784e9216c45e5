/*
 * Wraps a parsed server reply, exposing its payload, its HTTP status, and success as any 2xx
 * status.
 */
package com.ixtaren.internal.network

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2

class ApiResponse<T : FoursquareType>(private val v2Response: ResponseV2<T>) {
    fun response(): T? = v2Response.result

    fun code(): Int = v2Response.code

    fun isSuccessful(): Boolean = code() in 200..299

    fun isSuccess(): Boolean = isSuccessful()
}
