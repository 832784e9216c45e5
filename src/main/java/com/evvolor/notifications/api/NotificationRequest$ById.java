package com.evvolor.notifications.api;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Sends every id in notificationsIds as one JSON array under notifications_id. The field is
 * package-visible, so it is filled before the call is built.
 */
public class NotificationRequest$ById extends ApiRequest<JSONObject> {

    List<Integer> notificationsIds;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        BaseApi api = ApiManager.getInstance().get(BaseApi.class);
        return api.post("notification/get/by-id", requestBody(
                Pair.create("notifications_id", new JSONArray(notificationsIds)))
        );
    }

}
