/*
 * Non-null JSON passes when it lacks both "error" and "evvolor_error", or when it has "success",
 * whatever else it holds.
 */
package com.evvolor.core.api.util

import org.json.JSONObject

object APIUtils {
	fun isResponseSuccessful(jsonObject: JSONObject?): Boolean {
		return	jsonObject != null &&
				((!jsonObject.has("error") && !jsonObject.has("evvolor_error")) || jsonObject.has("success"))
	}
}
