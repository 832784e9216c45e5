/*
 * Sets a notification's like status by posting identity number, access token, notification id and
 * like status to /notification/set/like. Unlike NotificationRequest$GetHistory, any JSONException
 * from put leaves getCall uncaught. Like NotificationRequest$SmartClientUpdate, it returns true
 * from allowMultiple.
 */
package com.evvolor.core.notifications;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotificationRequest$UpdateLike extends ApiRequest<JSONObject> {
    private int notificationId;
    private String likeStatus;

    public NotificationRequest$UpdateLike(int notificationId, String likeStatus) {
        this.notificationId = notificationId;
        this.likeStatus = likeStatus;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        UserEvvolor user = UserEvvolor.getInstance();
        JSONObject fields = new JSONObject();
        fields.put("identity_number", user.getId());
        fields.put("access_token", user.getToken());
        fields.put("notification_id", notificationId);
        fields.put("like_status", likeStatus);
        return ApiManager.getInstance().get(BaseApi.class).post("/notification/set/like", createRequestBody(fields));
    }

    @Override
    public boolean allowMultiple() {
        return true;
    }
}
