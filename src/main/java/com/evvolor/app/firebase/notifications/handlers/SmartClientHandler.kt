/*
 * Routes a push that may carry smart-client instructions. When additional_functionality is JSON
 * holding an sc_tags object, a SmartClientOperation is built from the extras and that object and
 * then run. When the string is empty or sc_tags is missing, the push falls back to
 * FcmMessageHandler as an ordinary notification.
 */
package com.evvolor.app.firebase.notifications.handlers

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.evvolor.app.firebase.notifications.smartClient.SmartClientOperation
import com.evvolor.logger.Logger
import org.json.JSONException
import org.json.JSONObject

object SmartClientHandler {
    private const val TAG = "SmartClientHandler"

    fun handle(context: Context, extras: Bundle) {
        Logger.d(TAG, "handle()")
        val additionalFunctionality = extras.getString("additional_functionality")
        if (!TextUtils.isEmpty(additionalFunctionality)) {
            try {
                val jsonObject = JSONObject(additionalFunctionality)
                // optJSONObject returns null when sc_tags is absent or is not a JSON object, and
                // both cases take the fallback path.
                val smartClientTag = jsonObject.optJSONObject("sc_tags")
                if (smartClientTag != null) {
                    val operation = SmartClientOperation
                        .Builder(extras, smartClientTag)
                        .setFlagsFromJSON(smartClientTag)
                        .build()
                    operation.runOperation()
                } else {
                    handleFallback(context, extras, "smart-client tag is missing")
                }
            } catch (e: JSONException) {
                // Invalid JSON is only printed, so neither the operation nor the fallback runs,
                // and the push is not shown.
                e.printStackTrace()
            }
        } else {
            handleFallback(context, extras, "'additional_functionality' param is missing")
        }
    }

    private fun handleFallback(context: Context, data: Bundle, errorMessage: String) {
        Logger.d(TAG, errorMessage)
        FcmMessageHandler.handle(context, data)
    }
}
