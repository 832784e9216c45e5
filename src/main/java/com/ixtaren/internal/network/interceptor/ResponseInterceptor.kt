package com.ixtaren.internal.network.interceptor

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2

/**
 * Sees every response of the SDK's server.
 */
interface ResponseInterceptor {
    fun <T : FoursquareType> onResponse(v2Response: ResponseV2<T>?)
}
