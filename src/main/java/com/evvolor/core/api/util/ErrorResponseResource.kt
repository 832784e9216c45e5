/*
 * Builds error Resources of text for clients. A server error keeps its own code, and anything else
 * falls back to fixed codes: 7007 for a general error or 7008 for no internet.
 */
package com.evvolor.core.api.util

import com.evvolor.core.resource.Resource
import com.evvolor.logger.Logger
import org.json.JSONObject

class ErrorResponseResource {
    private val TAG = "UtilAuth"

    fun responseToClient(response: JSONObject): Resource<String> {
        try {
            // Only the first entry of "evvolor_error" is used: its "code" goes first, the entry's
            // JSON text second.
            val error = response.getJSONArray("evvolor_error").getJSONObject(0)
            val code = error.getString("code")
            return Resource.error(code, "${error}")
        } catch (e: Exception) {
            // A missing or malformed evvolor_error array, or a first entry without code, is logged
            // and becomes the general error.
            Logger.e(TAG, "unexpected error from server, the error was: $response")
        }
        return responseGeneralError()
    }

    fun responseGeneralError(): Resource<String> {
        return Resource.error("7007", "general technical error")
    }

    fun responseNoInternet(): Resource<String> {
        return Resource.error("7008", "no internet connection")
    }
}
