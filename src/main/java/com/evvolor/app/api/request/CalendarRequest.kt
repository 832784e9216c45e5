/*
 * Builds a POST to user/calendar/events whose JSON body holds the calendar events returned by
 * ActivitiesUtils.getCalendarEvents and the current user's access token.
 */
package com.evvolor.app.api.request

import com.evvolor.activityrecognition.dailyActivity.ActivitiesUtils
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import org.json.JSONObject
import retrofit2.Call

class CalendarRequest : ApiRequest<JSONObject>() {

    override fun getCall(): Call<JSONObject> {
        val parameters = JSONObject()

        parameters.put("calendar", ActivitiesUtils.getCalendarEvents(Core.instance.context, 8))
        // The token is read from UserEvvolor each time getCall runs, so a call built after a token
        // change carries the new one.
        parameters.put("access_token", UserEvvolor.getInstance().token)

        return ApiManager.getInstance().get(BaseApi::class.java).post("user/calendar/events", createRequestBody(parameters))
    }

}
