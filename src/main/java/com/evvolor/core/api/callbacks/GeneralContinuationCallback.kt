/*
 * Bridges a JSON callback to a coroutine. A response that APIUtils.isResponseSuccessful accepts is
 * turned into text, parsed by the supplied action and resumed as success. Rejected or null
 * responses resume with an error Resource.
 */
package com.evvolor.core.api.callbacks

import com.evvolor.core.api.util.APIUtils
import com.evvolor.core.resource.Resource
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GeneralContinuationCallback<T>(
        private val continuation: Continuation<Resource<T>>,
        private val parsingAction: (String) -> T
) : GeneralCallback<JSONObject>() {

    override fun onResponse(response: JSONObject?) {
        if (APIUtils.isResponseSuccessful(response)) {
            try {
                val result = parsingAction(response.toString())
                val resource = Resource.success(result)
                continuation.resume(resource)
            } catch (e: Exception) {
                // A parser exception becomes an error Resource instead of escaping the callback; a
                // null exception message ends up as empty text.
                failure(e.message)
            }
        } else {
            failure("evvolor-error")
        }
    }

    override fun onNullResponse() {
        failure("null-response")
    }

    override fun failure(message: String?) {
        continuation.resume(Resource.error(message ?: "", null))
    }

}
