package com.evvolor.notifications.api;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Sends one smart-client update wrapped in a one-element notifications array.
 */
public class NotificationRequest$SmartClientUpdate extends ApiRequest<JSONObject> {

    private int scNotificationType;
    private int notificationId;
    private String scTags;
    private String decision;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        final JSONArray jsonArray = new JSONArray();

        final JSONObject jsonNotification = new JSONObject();
        jsonNotification.put("sc_notification_type", scNotificationType);
        jsonNotification.put("notification_id", notificationId);
        // scTags must hold JSON array text and decision must hold JSON object text. Otherwise a
        // JSONException is thrown and no call is built.
        jsonNotification.put("sc_tags", new JSONArray(scTags));
        jsonNotification.put("decision", new JSONObject(decision));
        jsonArray.put(jsonNotification);

        BaseApi api = ApiManager.getInstance().get(BaseApi.class);
        return api.post("notification/smart-client/update", requestBody(
                Pair.create("notifications", jsonArray)
        ));
    }

    /**
     * Returns true so that more than one instance of this request is permitted.
     */
    @Override
    public boolean allowMultiple() {
        return true;
    }

}
