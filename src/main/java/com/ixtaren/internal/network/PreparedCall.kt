package com.ixtaren.internal.network

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.request.Request

class PreparedCall<T : FoursquareType>(private val client: NetworkClient, private val request: Request<T>) {
    /** The payload, null when the server sent none. */
    fun execute(): T? = client.execute(request).result
}
