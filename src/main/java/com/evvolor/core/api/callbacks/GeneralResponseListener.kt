/*
 * A single-method listener that receives an error Resource of text together with an isRetryRequest
 * flag.
 */
package com.evvolor.core.api.callbacks

import com.evvolor.core.resource.Resource

interface GeneralResponseListener {
    fun onError(response: Resource<String>, isRetryRequest: Boolean)
}
