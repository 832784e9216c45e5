/*
 * Posts the package-private list notificationsIds as a JSON array under "notifications_id" to
 * notification/get/by-id. Only same-package code can set the list, and its order is kept in the
 * array.
 */
package com.evvolor.core.notifications;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotificationRequest$ById extends ApiRequest<JSONObject> {
    List<Integer> notificationsIds;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        return ApiManager.getInstance().get(BaseApi.class).post("notification/get/by-id"
                , requestBody(Pair.create("notifications_id", new JSONArray(notificationsIds))));
    }

}
