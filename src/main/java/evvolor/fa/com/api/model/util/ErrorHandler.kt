/*
 * Logs a debug message for a JSONObject or ErrorResponse whose error field equals the string
 * "true"; other types or values are ignored.
 */
package evvolor.fa.com.api.model.util

import com.google.gson.Gson
import com.evvolor.core.api.ErrorResponse
import com.evvolor.logger.Logger
import org.json.JSONObject

object ErrorHandler {

    @JvmStatic
    fun <T> printErrorIfHas(obj: T) {
        when (obj) {
            is JSONObject -> {
                if (obj.has("error") && obj.optString("error") == "true") {
                    Logger.d("ErrorHandler", obj.toString())
                }
            }
            is ErrorResponse -> {
                if (obj.error == "true") {
                    // Gson turns the response into JSON for the log line.
                    Logger.d("ErrorHandler", Gson().toJson(obj))
                }
            }
        }
    }
}
