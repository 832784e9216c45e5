/*
 * Asks the server which communication methods the user has validated and records, in shared
 * preferences, two flags saying whether email and phone are among them.
 */
package com.evvolor.app.api.request

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class GetValidatedCommunicationRequest : ApiRequest<JSONObject>() {

    companion object {}

    override fun getCall(): Call<JSONObject> {
        return ApiManager.getInstance().get(BaseApi::class.java).post("user/get-validated-communication-method", requestBody())
    }

    override fun handle(response: JSONObject) {
        val editor = Core.getInstance().getSharedPreferences().edit()
        val data_array = response.optJSONArray("data_array")
       // Without a data_array the stored flags keep their earlier values.
       data_array?.let {
           // Each element is read as a string map and flattened into key-value pairs. Only the
           // values are tested, so [{"m":"email"}] sets email true and phone false.
           val type = object : com.google.gson.reflect.TypeToken<Array<HashMap<String, String>>>() {}.type
           val validatedCommunications = Gson().fromJson<Array<HashMap<String, String>>>(data_array.toString(), type)
               .map { data ->
                   data.toList()
               }.flatten()
           editor.putBoolean("email", validatedCommunications.any { it.second == "email" })
               .putBoolean("phone", validatedCommunications.any { it.second == "phone" })
               .apply()
       }
    }
}
