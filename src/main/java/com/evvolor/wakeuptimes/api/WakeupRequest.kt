/*
 * Builds the POST request that sends the user's stored wake-up and bed times to the server.
 * getCall reads every row from the local table and takes the first row's fields for the top-level
 * values. It also sends all rows as the days array, together with the user's id, token, the
 * same-for-all flag and a local timestamp.
 */
package com.evvolor.wakeuptimes.api

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.Utils
import com.evvolor.wakeuptimes.db.WakeUpDB
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class WakeupRequest(
    private var isSameChecked: Boolean = false
) : ApiRequest<JSONObject>() {

    @Throws(JSONException::class)
    override fun getCall(): Call<JSONObject> {
        val date = Date()
        val userEvvolor = UserEvvolor.getInstance()
        val dao = WakeUpDB.getInstance().wakeUpDao()
        val allWakeUps = dao.getAllSync()
        // first() throws NoSuchElementException when the table is empty, so at least one row must
        // be stored before this request is built.
        val wakeUpTimes = allWakeUps.first()
        // Gson follows the SerializedName annotations, so each element carries id, day,
        // updated_at_local, wakeup_time and bed_time keys. The string is parsed back into a
        // JSONArray so it nests as an array rather than a quoted string.
        val days = Gson().toJson(allWakeUps)

        val requestObject = JSONObject()
        requestObject.put("identity_number", userEvvolor.id)
        requestObject.put("access_token", userEvvolor.token)
        requestObject.put("same_for_all", isSameChecked)
        requestObject.put("day", wakeUpTimes.day)
        requestObject.put("days", JSONArray(days))
        requestObject.put("wakeup_time", wakeUpTimes.wakeUpTime)
        requestObject.put("bed_time", wakeUpTimes.sleepTime)
        requestObject.put("updated_at_local", Utils.longDateFormatterServer.format(date))

        // The path ends with the app type from Core, so each app type posts to its own endpoint.
        return ApiManager.getInstance()
            .get(BaseApi::class.java)
            .post(
                "/user/v-2/personal-bed-times/${Core.getInstance().appType}",
                createRequestBody(requestObject)
            )
    }
}
