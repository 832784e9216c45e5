package com.ixtaren.internal.network.request

import com.ixtaren.api.types.FoursquareType

/**
 * A form POST to the SDK's server and the type of its payload.
 */
class Request<T : FoursquareType>(val url: String, val params: Map<String, String>, val type: Class<T>)
