/*
 * Requests notification history of one type, posting "last" with the current user's identity
 * number and access token to "/notification/get/" followed by type. For example, type "read" posts
 * to "/notification/get/read".
 */
package com.evvolor.core.notifications;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotificationRequest$GetHistory extends ApiRequest<JSONObject> {
    private int last;
    private String type;

    public NotificationRequest$GetHistory(int last, String type) {
        this.last = last;
        this.type = type;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        UserEvvolor user = UserEvvolor.getInstance();
        JSONObject fields = new JSONObject();
        // put failures are caught and printed here, so the request is still sent with whichever
        // fields were added.
        try {
            fields.put("last", last);
            fields.put("identity_number", user.getId());
            fields.put("access_token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiManager.getInstance().get(BaseApi.class).post("/notification/get/" + type, createRequestBody(fields));
    }
}
