package com.ixtaren.api.types

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope: the payload under "response"; code is the HTTP status.
 */
class ResponseV2<T : FoursquareType>(@SerializedName("response") val result: T? = null) {
    var code: Int = 0
}
