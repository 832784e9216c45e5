package com.evvolor.notifications.api;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Sends the like status for a single notification, together with the user's id and token.
 */
public class NotificationRequest$UpdateLike extends ApiRequest<JSONObject> {

    private int notificationId;
    private String likeStatus;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        final UserEvvolor userEvvolor = UserEvvolor.getInstance();
        final JSONObject json = new JSONObject();
        json.put("identity_number", userEvvolor.getId());
        json.put("access_token", userEvvolor.getToken());
        json.put("notification_id", notificationId);
        // likeStatus is sent as the string exactly as set, with no check on its value.
        json.put("like_status", likeStatus);

        BaseApi api = ApiManager.getInstance().get(BaseApi.class);
        return api.post("/notification/set/like", createRequestBody(json));
    }

    @Override
    public boolean allowMultiple() {
        return true;
    }

}
