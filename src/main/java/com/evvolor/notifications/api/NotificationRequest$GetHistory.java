package com.evvolor.notifications.api;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * type becomes the last path segment, so it must be set before the call is built.
 */
public class NotificationRequest$GetHistory extends ApiRequest<JSONObject> {
    private int last;
    private String type;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        UserEvvolor userEvvolor = UserEvvolor.getInstance();

        JSONObject json = new JSONObject();
        // A JSON failure is only printed, so the request still goes out with whatever fields were
        // put before it.
        try {
            json.put("last", last);
            json.put("identity_number", userEvvolor.getId());
            json.put("access_token", userEvvolor.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseApi api = ApiManager.getInstance().get(BaseApi.class);
        return api.post("/notification/get/" + type, createRequestBody(json));
    }
}
