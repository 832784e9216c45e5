/*
 * Resumes a coroutine with a Resource holding a list. An ArrayResult with a non-empty error, or
 * with a null or empty dataArray, resumes it with an error Resource. Otherwise the request handles
 * the response first, then the list is returned as success.
 */
package com.evvolor.core.api.callbacks

import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.resource.Resource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GeneralContinuationArrayResultCallback<T>(
        private val continuation: Continuation<Resource<List<T>>>,
        private val request: ApiRequest<ArrayResult<T>>
) : GeneralCallback<ArrayResult<T>>() {

    override fun onResponse(response: ArrayResult<T>) {
        if (!response.error.isNullOrEmpty()) {
            failure(response.error)
            return
        }
        val dataArray = response.dataArray
        if (dataArray == null || dataArray.isEmpty()) {
            failure("null-response")
            return
        }

        request.handle(response)
        val result = Resource.success(dataArray)
        continuation.resume(result)
    }

    override fun onNullResponse() {
        failure("null-response")
    }

    override fun failure(message: String?) {
        // A null message becomes an empty string, so the error Resource always carries non-null
        // text.
        continuation.resume(Resource.error(message ?: "", null))
    }

}
